/*
 * Lists money transactions over a date range, with credit, debit and remaining totals, either for
 * the logged-in user or for a user chosen from a spinner. The title fragment argument picks the
 * mode. Title "My" loads the logged-in user's transactions at once; any other title first loads a
 * user list through getManager and waits for a selection. The selection, date pickers and buttons
 * all write the shared fields userId, startDate and endDate, which getTransaction sends. Its
 * handler sums the totals and initRecyclerView shows them, and the export action builds a download
 * URL from the same fields.
 */
package com.evrito.fiber.parameter.Fragment.Transaction;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Adapter.TransectionsAdapter;
import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.Model.BeanTransaction;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserTransactionsFragment extends Fragment implements View.OnClickListener {

    /**
     * layoutManager here is the view that holds the user spinner, not a RecyclerView layout
     * manager.
     */
    View view, layoutManager;
    Toolbar toolbar;
    RecyclerView recyclerView;
    TextView tvStartDate, tvEndDate, tvTotalCredit, tvDebitAmount, tvRemaningAmount, tvExport;
    Button btnSubmit;

    Context mContext;
    TransectionsAdapter adapter;
    public ArrayList<BeanTransaction> transactionArrayList = new ArrayList<>();
    /**
     * userId starts as the logged-in id, is replaced by the spinner selection and is cleared when
     * the placeholder is picked; getTransaction sends whatever it holds.
     */
    String  userId = "", filterKeyword = "",userTitle="",userRole="";
    /**
     * Dates are day-month-year text built from checkDigit and monthList; formattedDate holds the
     * last picked date.
     */
    String startDate = "", endDate = "",formattedDate="";

    Spinner spinManager;
    /**
     * This list is index-aligned with the spinner items built in getManager, with an empty
     * BeanEmployee at position 0.
     */
    ArrayList<BeanEmployee> managerList = new ArrayList<>();

    ArrayList<String> monthList;

    /**
     * Running sums filled by getTransaction; remain is credit minus debit.
     */
    double totalCredit = 0.00, totalDebit = 0.00, remain = 0.00;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_transactions, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        tvStartDate = view.findViewById(R.id.tvStartDate);
        tvEndDate = view.findViewById(R.id.tvEndDate);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        layoutManager = view.findViewById(R.id.layoutManager);
        spinManager = view.findViewById(R.id.spinManager);
        tvExport = view.findViewById(R.id.tvExport);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvTotalCredit = view.findViewById(R.id.tvTotalCredit);
        tvDebitAmount = view.findViewById(R.id.tvDebitAmount);
        tvRemaningAmount = view.findViewById(R.id.tvRemaningAmount);

        mContext = getActivity();

        // The fragment's own toolbar is hidden on this screen.
        toolbar.setVisibility(View.GONE);

        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        tvExport.setOnClickListener(this);

        userId = StorePrefs.getDefaults("id", mContext);

        monthList = UtilityMethod.getMonthList();

        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // The month name comes from the zero-based Calendar month; setting the day to 1 next keeps
        // the same month, so both default dates share it.
        String month = getMonth(mMonth);

        // start date defaults to the first day of the current month
        calendar.set(Calendar.DAY_OF_MONTH, 1);

        // Example: on day 15 of the month at index 4, startDate gets day 1 and endDate gets day
        // 15, both with monthList.get(4) and the current year.
        startDate = UtilityMethod.checkDigit(calendar.get(Calendar.DAY_OF_MONTH))+ "-" + month + "-" + mYear;
        endDate = UtilityMethod.checkDigit(mDay)+ "-" + month + "-" + mYear;

        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);

        // The fragment must be created with arguments holding a title; a missing bundle or title
        // throws a NullPointerException here or at the equals check.
        Bundle bundle=this.getArguments();
        userTitle=bundle.getString("title");
        userRole=bundle.getString("role");

        // An exact, case-sensitive match on "My" selects the self view; any other title shows the
        // spinner and loads users under the logged-in id.
        if (userTitle.equals("My")){
            layoutManager.setVisibility(View.GONE);
            getTransaction();
        }else{
            layoutManager.setVisibility(View.VISIBLE);
            userTitle=bundle.getString("title");
            userRole=bundle.getString("role");
            getManager(userId);
        }

        return view;
    }

    /**
     * Builds a new adapter over transactionArrayList and refreshes the three total labels. Each
     * label is its heading, a line break, the currency symbol and the amount with two decimals in
     * the default locale, so 1500.5 shows as 1500.50. The layout manager is reversed, so the first
     * item sits at the bottom. The keyword filter runs only when filterKeyword is nonempty.
     */
    private void initRecyclerView() {
        adapter = new TransectionsAdapter(mContext, transactionArrayList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                mContext, LinearLayoutManager.VERTICAL, true);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        tvTotalCredit.setText(mContext.getString(R.string.totalCredit) + "\n" + mContext.getString(R.string.rsSymbol) +
                " " + String.format("%.2f",totalCredit));
        tvDebitAmount.setText(mContext.getString(R.string.totalDebit) + "\n" + mContext.getString(R.string.rsSymbol) +
                " " + String.format("%.2f",totalDebit));
        tvRemaningAmount.setText(mContext.getString(R.string.remaining) + "\n" + mContext.getString(R.string.rsSymbol) +
                " " + String.format("%.2f",remain));

        if (filterKeyword.length() > 0) {
            adapter.filterSearch(filterKeyword);
        }
    }

    /**
     * Picking a real user (position above 0) takes userId from managerList at the same index and
     * loads that user's transactions at once with the current dates. The placeholder at position 0
     * zeroes the totals, clears userId and shows an empty list, so Submit and Export will then ask
     * for a user.
     */
    private void initSpinManager(List<String> managerArray) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                mContext, R.layout.spin_row_item, managerArray);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinManager.setAdapter(dataAdapter);

        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {

                if (position > 0) {

                    userId = managerList.get(position).getId();
                    getTransaction();

                } else {
                    totalCredit = 0.00;
                    totalDebit = 0.00;
                    remain = 0.00;
                    userId = "";

                    transactionArrayList = new ArrayList<>();

                    initRecyclerView();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:

                // Submit rereads both dates from the labels, then checks start, end and user in
                // that order, and alerts on the first one that is missing.
                startDate = tvStartDate.getText().toString();
                endDate = tvEndDate.getText().toString();
                if (startDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Start Date");
                } else if (endDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select End Date");
                } else if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else {
                    getTransaction();
                }
                break;
            case R.id.tvStartDate:
                getDate("StartDate");
                break;
            case R.id.tvEndDate:
                getDate("EndDate");
                break;

            // Export repeats those checks and also refuses an empty list. It reads startDate and
            // endDate from the fields, which getDate sets as soon as a date is picked, even before
            // Submit.
            case R.id.tvExport:
                if (startDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Start Date");
                } else if (endDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select End Date");
                } else if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                }  else if (transactionArrayList.size() == 0) {
                    UtilityMethod.showAlertBox(mContext, "No Records found");
                } else {

                    // Query parameters are appended to the base URL from AppConstant by plain
                    // concatenation, with route left empty.
                    String path = AppConstant.getTransaction_excelAPI + "user_id=" + userId + "&from_date=" + startDate + "&to_date=" + endDate+"&route=";
                    UtilityMethod.downloadFile(mContext, path, "Transaction");
                }

                break;
        }

    }

    /**
     * Opens a picker on today with future days blocked. The picked day is formatted like the
     * defaults and written to the start or end field and label depending on from; any value other
     * than "StartDate" sets the end date. Picking does not reload the list; Submit does.
     */
    public void getDate(final String from) {
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                String month = "";

                for (int i = 0; i < monthList.size(); i++) {
                    if (monthOfYear == i) {
                        month = monthList.get(i);
                    }
                }

                System.out.println("Month=>>>" + month);

                formattedDate=UtilityMethod.checkDigit(dayOfMonth)+"-"+month+"-"+year;
                if (from.equals("StartDate")) {
                    startDate = formattedDate;
                    tvStartDate.setText(formattedDate);
                } else {
                    endDate = formattedDate;
                    tvEndDate.setText(formattedDate);
                }

            }
        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Returns the monthList entry at the zero-based monthOfYear, or an empty string for an index
     * outside the list.
     */
    public String getMonth(int monthOfYear) {
        String month = "";

        for (int i = 0; i < monthList.size(); i++) {
            if (monthOfYear == i) {
                month = monthList.get(i);
            }
        }

        System.out.println("Month>>>" + month);

        return month;
    }

    /**
     * Loads the users for the given id and the role argument and builds the spinner from them. The
     * "Select " plus title placeholder is added only on a success status, so any other status
     * leaves both lists empty and the spinner without rows. Each user keeps only an id and a name;
     * the other BeanEmployee fields are empty strings.
     */
    private void getManager(String id) {
        managerList = new ArrayList<>();
        final List<String> managerItem = new ArrayList<>();

        WebServiceCaller webServiceCaller = new WebServiceCaller(
                1, mContext, "Loading Supervisor...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject res = new JSONObject(response);

                    if (res.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = res.getJSONArray("data");
                        managerList.add(new BeanEmployee("", "", "", "", "", "", ""));
                        managerItem.add("Select "+userTitle);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);
                            managerList.add(new BeanEmployee(objData.getString("id"),
                                    objData.getString("name"),
                                    "", "", "", "", ""));
                            managerItem.add(objData.getString("name"));
                        }
                    }

                    initSpinManager(managerItem);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        webServiceCaller.addNameValuePair("user_id", id);
        webServiceCaller.addNameValuePair("role_id", userRole);
        webServiceCaller.execute(AppConstant.userListAPI);
    }

    /**
     * Fetches the transactions for userId between startDate and endDate and recomputes the totals.
     * The list and sums are reset before the request, so a reload replaces the previous result
     * instead of adding to it.
     */
    private void getTransaction() {
        transactionArrayList = new ArrayList<>();
        totalCredit = 0.00;
        totalDebit = 0.00;
        remain = 0.00;

        WebServiceCaller webServiceCaller = new WebServiceCaller(
                1, mContext, "Loading Transactions...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject res = new JSONObject(response);

                    if (res.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = res.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);

                            transactionArrayList.add(new BeanTransaction(
                                    objData.getString("id"),
                                    objData.getString("user_id"),
                                    objData.getString("comment"),
                                    objData.getString("dr"),
                                    objData.getString("cr"),
                                    objData.getString("transaction_date"),
                                    objData.getString("created_at")));

                            // A row counts as credit only when its dr text is exactly "0.00";
                            // otherwise its dr goes to the debit total and its cr is ignored.
                            // Example: rows (dr "0.00", cr "500") and (dr "200", cr "0.00") give
                            // credit 500, debit 200 and remain 300.
                            if (objData.getString("dr").equals("0.00")) {
                                totalCredit = totalCredit + objData.getDouble("cr");
                            } else {
                                totalDebit = totalDebit + objData.getDouble("dr");
                            }

                        }

                        remain = totalCredit - totalDebit;

                    }

                    // This runs even on a non-success status, showing an empty list and zero
                    // totals; a parse error skips it and leaves the previous view in place.
                    initRecyclerView();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("from_date", startDate);
        webServiceCaller.addNameValuePair("to_date", endDate);

        webServiceCaller.execute(AppConstant.getTransactionAPI);
    }

}
