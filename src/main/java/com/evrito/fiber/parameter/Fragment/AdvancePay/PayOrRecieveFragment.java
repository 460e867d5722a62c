/*
 * Lets the user pick another user from a server-supplied list, shows that user's balance and
 * submits an advance amount with a comment. onCreateView reads the stored id and role and the
 * "title" and "role" arguments, then calls getUser, which fetches the list and fills the spinner
 * through initSpinManager. Picking a spinner entry sets pay_id and calls getUserBalance. The
 * submit button validates the form and calls addAdvance. The spinner labels and managerList are
 * kept index-aligned, with a blank placeholder at position 0 in both.
 */
package com.evrito.fiber.parameter.Fragment.AdvancePay;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Model.BeanEmployee;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayOrRecieveFragment extends Fragment {

    Context mContext;
    ArrayList<String> monthList;
    /* widgets */
    Spinner spinManager;
    TextView tvUserBalance;
    EditText ediAmount;
    EditText ediComment;
    Button btnSubmit;
    String userTitle = "";
    String userRole = "";
    String userId = "";
    /**
     * Id of the user chosen in the spinner. An empty value means the placeholder is selected, and
     * submit is refused until a real user is picked.
     */
    String pay_id = "";
    String amount = "";
    /**
     * Comes from the "role" argument and is sent unchanged as the advance "type" field.
     */
    String type = "";
    String comment = "";
    /**
     * Index-aligned with the spinner labels built in getUser. Entry 0 is a blank placeholder, so
     * spinner position i maps directly to managerList.get(i).
     */
    public ArrayList<BeanEmployee> managerList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance, and so fields such as managerList and pay_id, across
        // configuration changes. The view itself is still rebuilt in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pay_recieve, container, false);
        spinManager = view.findViewById(R.id.spinManager);
        spinManager = view.findViewById(R.id.spinManager);
        tvUserBalance = view.findViewById(R.id.tvUserBalance);
        ediAmount = view.findViewById(R.id.ediAmount);
        ediComment = view.findViewById(R.id.ediComment);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        mContext = getActivity();

        // The logged-in user's id and role from preferences. Both go into the user-list request,
        // and the id also goes into the advance request.
        userId = StorePrefs.getDefaults("id", mContext);
        userRole = StorePrefs.getDefaults("role_id", mContext);

        /* userrole data */
        Bundle bundle = getArguments();
        if (bundle != null) {
            userTitle = bundle.getString("title");
            type = bundle.getString("role");
        }

        // Runs on every view creation, rebuilding both lists and setting a new spinner adapter.
        getUser(userId);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                amount = ediAmount.getText().toString().trim();
                comment = ediComment.getText().toString().trim();
                // Checks run in order (user chosen, amount present, no leading zero, comment
                // present), and the first failure shows an alert and stops. For example, with a
                // user picked, "500" and comment "rent" reach addAdvance, while "0500" stops at
                // the leading-zero check.
                if (pay_id.length()==0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select user");
                } else if (amount.length() == 0) {
                    ediAmount.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Amount is required!");
                } else if (amount.startsWith("0")) {
                    ediAmount.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Amount is required!");
                } else if (comment.length() == 0) {
                    ediAmount.clearFocus();
                    ediComment.requestFocus();
                    UtilityMethod.showAlertBox(mContext, "Comment is required!");
                } else {
                    addAdvance();
                }

            }
        });
        return view;
    }

    private void addAdvance() {
        // The request is made only when a network is available; otherwise only a toast is shown.
        if (UtilityMethod.isNetworkAvaliable(mContext)) {

            WebServiceCaller web = new WebServiceCaller(1, mContext, "Please wait...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // On success the server's message is shown and the form is reset. Moving
                        // the spinner back to position 0 makes its listener clear pay_id and hide
                        // the balance.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            String message = json.getString("user_status_message");
                            UtilityMethod.showToast(mContext, message);
                            ediAmount.setText("");
                            ediComment.setText("");
                            spinManager.setSelection(0);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Posts the logged-in id, the chosen user's id, the type from the arguments, and the
            // trimmed amount and comment.
            web.addNameValuePair("user_id", userId);
            web.addNameValuePair("pay_id", pay_id);
            web.addNameValuePair("type", type);
            web.addNameValuePair("amount", amount);
            web.addNameValuePair("comment", comment);
            web.execute(AppConstant.addAdvanceAPI);

        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }


    private void getUser(String id) {
        // Both lists start fresh with a matching placeholder, so "Select User" is position 0 and
        // the server's first row lands at index 1 in both.
        managerList = new ArrayList<>();
        List<String> managerItem = new ArrayList<>();
        managerList.add(new BeanEmployee("", "", "", "", "", "", ""));
        managerItem.add("Select User");
        WebServiceCaller web = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = json.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject object = array.getJSONObject(i);
                            // Only id and name are filled in; the other BeanEmployee fields stay
                            // blank.
                            managerList.add(new BeanEmployee(object.getString("id"), object.getString("name"), "", "", "", "", ""));
                            managerItem.add(object.getString("name"));
                        }
                    }
                    // Called whether or not the status was success. On failure the spinner shows
                    // only the placeholder.
                    initSpinManager(managerItem);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };
        web.addNameValuePair("user_id", id);
        web.addNameValuePair("role_id", userRole);
        web.execute(AppConstant.getUserListAPI);
    }

    private void getUserBalance(String id) {
        WebServiceCaller web = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {

                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getString("status").equalsIgnoreCase("success")) {
                        tvUserBalance.setVisibility(View.VISIBLE);
                        // This local type shadows the field of the same name, so the advance type
                        // sent by addAdvance is not changed here.
                        String type = json.getString("type");
                        String balance = json.getString("data");
                        // Debit shows on a red background and anything else on green. For example,
                        // type "Credit" and data "100" display "Credit : 100" on green.
                        if (type.equalsIgnoreCase("Debit")) {
                            tvUserBalance.setBackgroundColor(mContext.getResources().getColor(R.color.colorRed));
                        } else {
                            tvUserBalance.setBackgroundColor(mContext.getResources().getColor(R.color.colorGreen));
                        }
                        tvUserBalance.setText(type + " : " + balance);
                    } else {
                        // Any non-success status hides the balance line.
                        tvUserBalance.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        web.addNameValuePair("user_id", id);
        web.execute(AppConstant.getUserBalanceAPI);
    }

    private void initSpinManager(List<String> items) {

        ArrayAdapter arrayAdapter = new ArrayAdapter(mContext, R.layout.spin_row_item, items);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinManager.setAdapter(arrayAdapter);
        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // A position above 0 takes the matching id from managerList. For example, position
                // 2 uses the second server row's id and requests that user's balance.
                if (i > 0) {
                    pay_id = managerList.get(i).getId();
                    getUserBalance(pay_id);
                } else {
                    pay_id = "";
                    tvUserBalance.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }
}
