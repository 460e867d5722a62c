/*
 * Holds one expense type (id, name and a bill flag, all strings) and offers a static routine that
 * refreshes the local expense-type table from the server. getExpenseTypeList hands the endpoint to
 * a WebServiceCaller and handles the reply in its overridden handleResponse. On a success status
 * that method builds a list headed by a "Select Expenses Type" placeholder and the parsed entries.
 * Then, if the list has anything, it clears the table and writes each entry in order, placeholder
 * included, with an empty id.
 */
package com.evrito.fiber.parameter.Model;

import android.content.Context;

import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BeanExpenseTypeList {
    public String id = "", exp_name = "", reqrd_bill = "";

    public BeanExpenseTypeList(String id, String exp_name, String reqrd_bill) {
        this.id = id;
        this.exp_name = exp_name;
        this.reqrd_bill = reqrd_bill;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getExp_name() {
        return exp_name;
    }

    public void setExp_name(String exp_name) {
        this.exp_name = exp_name;
    }

    public String getReqrd_bill() {
        return reqrd_bill;
    }

    public void setReqrd_bill(String reqrd_bill) {
        this.reqrd_bill = reqrd_bill;
    }

    /**
     * Fetches the expense types and stores them in the local database.
     */
    public static void getExpenseTypeList(final Context context)
    {
        final DatabaseHandler db = new DatabaseHandler(context);
        final List<BeanExpenseTypeList> expenseTypeLists = new ArrayList<>();
        WebServiceCaller webServiceCaller = new WebServiceCaller(2, context, "Please wait...",true) {
            @Override
            public void handleResponse(String data) throws JSONException {
                // Any parse failure, such as a missing key, lands in the catch below; the table is
                // left untouched because deletion runs only after the whole reply is parsed.
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        // The placeholder is added only inside the success branch, so a failed
                        // reply leaves the list empty.
                        expenseTypeLists.add(new BeanExpenseTypeList("", "Select Expenses Type", ""));

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject data1 = jsonArray.getJSONObject(i);

                            BeanExpenseTypeList lists = new BeanExpenseTypeList(
                                    data1.getString("id"),
                                    data1.getString("exp_name"),
                                    data1.getString("reqrd_bill")
                            );
                            expenseTypeLists.add(lists);
                        }
                    }
                    System.out.println("expenseTypeLists==size==" + expenseTypeLists.size());
                    // With a non-success status nothing was added, so the stored types are kept
                    // rather than wiped. A success reply whose data array is empty still holds the
                    // placeholder, so the table is cleared and left with that single row.
                    if (!expenseTypeLists.isEmpty()) {
                        db.deleteExpenseType();
                        for (int i = 0; i < expenseTypeLists.size(); i++) {
                            db.addExpenseType(expenseTypeLists.get(i).getId(),
                                    expenseTypeLists.get(i).getExp_name()
                                    , expenseTypeLists.get(i).getReqrd_bill()
                            );
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.execute(AppConstant.getExpenseTypeAPI);
    }
}
