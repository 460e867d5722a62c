/*
 * Lists the logged-in user's transactions for a date range, with credit, debit and remaining
 * totals, and lets higher roles narrow the list to one manager or supervisor. onCreateView reads
 * the user id and role_id from preferences, fills the date fields with the first of the current
 * month through today, and loads transactions for that range. Depending on role_id, it also loads
 * the manager list or the supervisor list into a spinner. Spinner choices never refetch
 * transactions: they set filterKeyword to an employee id and pass it to the adapter's
 * filterSearch, and initRecyclerView reapplies that keyword after each reload. The date pickers
 * only change the text fields; Submit copies them into startDate and endDate and reloads.
 */
package com.evrito.fiber.parameter.Fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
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

import com.evrito.fiber.parameter.Activity.MainActivity;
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

public class MyTransactionsFragment extends Fragment implements View.OnClickListener {
    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    TransectionsAdapter adapter;
    Context mContext;
    TextView tvStartDate, tvEndDate;
    Button btnSubmit;
    View layoutManager, layoutSupervisor;
    Spinner spinManager, spinSupervisor;
    /**
     * Each getTransaction call replaces this list; the response handler appends to whichever list
     * is current and then rebinds it.
     */
    public ArrayList<BeanTransaction> transactionArrayList;

    TextView tvTotalCredit, tvDebitAmount, tvRemaningAmount;

    public MyTransactionsFragment() {
    }

    /**
     * Looked up by the zero-based month index that Calendar and DatePicker supply. It must be set
     * before getCurrentDate or getDate run, since both scan it.
     */
    ArrayList<String> monthList;
    String userId = "";
    /**
     * Employee id that the adapter is filtered by, where empty means no filter. The spinners set
     * it, and initRecyclerView reapplies it after each reload.
     */
    String filterKeyword = "";
    String userRole = "";
    /**
     * Manager chosen in the manager spinner. Roles 1 and 2 fall back to it as the filter when the
     * supervisor spinner returns to its placeholder.
     */
    String managerId = "";
    String superVisorId = "";

    /**
     * Range sent as from_date and to_date. getCurrentDate sets it at start; after that it changes
     * only on Submit, not when a date is picked.
     */
    String startDate = "";
    String endDate = "";
    String formattedDate = "";

    /**
     * Both lists start with a blank placeholder employee, so spinner position i maps to list index
     * i.
     */
    ArrayList<BeanEmployee> managerList = new ArrayList<>();
    ArrayList<BeanEmployee> superViserList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transactions, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tvStartDate = view.findViewById(R.id.tvStartDate);
        tvEndDate = view.findViewById(R.id.tvEndDate);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        layoutManager = view.findViewById(R.id.layoutManager);
        layoutSupervisor = view.findViewById(R.id.layoutSupervisor);
        spinManager = view.findViewById(R.id.spinManager);
        spinSupervisor = view.findViewById(R.id.spinSupervisor);
        recyclerView = view.findViewById(R.id.recyclerView);
        tvTotalCredit = view.findViewById(R.id.tvTotalCredit);
        tvDebitAmount = view.findViewById(R.id.tvDebitAmount);
        tvRemaningAmount = view.findViewById(R.id.tvRemaningAmount);
        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.transaction));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mDrawer.openDrawer(Gravity.START);
            }
        });

        tvStartDate.setOnClickListener(this);
        tvEndDate.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        userId = StorePrefs.getDefaults("id", mContext);
        monthList = UtilityMethod.getMonthList();
        // getCurrentDate must run after monthList is loaded and before getTransaction, which sends
        // startDate and endDate.
        getCurrentDate();
        getTransaction();
        // role_id decides the filters. Roles 1 and 2 see both spinners and get the manager list
        // for this user; role 3 sees only the supervisor spinner, loaded for this user; role 4
        // sees neither. Any other value leaves the layouts as inflated and loads no list.
        userRole = StorePrefs.getDefaults("role_id", mContext);

        if (userRole.equals("1") || userRole.equals("2")) {
            layoutManager.setVisibility(View.VISIBLE);
            layoutSupervisor.setVisibility(View.VISIBLE);
            getManager(userId);
        } else if (userRole.equals("3")) {
            layoutManager.setVisibility(View.GONE);
            layoutSupervisor.setVisibility(View.VISIBLE);
            getSuperVisor(userId);
        } else if (userRole.equals("4")) {
            layoutManager.setVisibility(View.GONE);
            layoutSupervisor.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * Builds the default range. The calendar's day is moved to 1 for the start, while mDay keeps
     * today for the end, and both use the same day-month-year form with the month name from
     * getMonth. For example, on the 17th with Calendar.MONTH 4, the start is day 1 and the end is
     * day 17, both with monthList.get(4) and the current year.
     */
    private void getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);
        String month = getMonth(mMonth);
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        startDate = UtilityMethod.checkDigit(calendar.get(Calendar.DAY_OF_MONTH))
                + "-" + month + "-" + mYear;
        endDate = UtilityMethod.checkDigit(mDay) + "-" + month + "-" + mYear;
        tvStartDate.setText(startDate);
        tvEndDate.setText(endDate);
    }

    private void initRecyclerView() {
        adapter = new TransectionsAdapter(mContext, transactionArrayList);
        LinearLayoutManager mManager = new LinearLayoutManager(mContext,
                LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(mManager);
        recyclerView.setAdapter(adapter);
        // Totals are recomputed over transactionArrayList. A row whose dr is exactly "0.00" adds
        // its cr to credit; any other row adds its dr to debit. For example, rows (dr "0.00", cr
        // "500.00") and (dr "200.00", cr "0.00") give credit 500.00, debit 200.00 and remaining
        // 300.00. A non-numeric amount makes parseDouble throw.
        double totalCredit = 0, debitAmount = 0;
        for (int i = 0; i < transactionArrayList.size(); i++) {
            if (transactionArrayList.get(i).getDr().equals("0.00"))
                totalCredit += Double.parseDouble(transactionArrayList.get(i).getCr());
            else debitAmount += Double.parseDouble(transactionArrayList.get(i).getDr());
        }
        tvTotalCredit.setText(mContext.getString(R.string.totalCredit) + "\n"
                + mContext.getString(R.string.rsSymbol) + " " + String.format("%.2f", totalCredit));
        tvDebitAmount.setText(mContext.getString(R.string.totalDebit) + "\n"
                + mContext.getString(R.string.rsSymbol) + " " + String.format("%.2f", debitAmount));
        double remaningAmount = totalCredit - debitAmount;
        tvRemaningAmount.setText(mContext.getString(R.string.remaining) + "\n"
                + mContext.getString(R.string.rsSymbol) + " " + String.format("%.2f", remaningAmount));
        // Reapplies the current spinner filter to the freshly built adapter, so a reload keeps the
        // chosen manager or supervisor.
        if (filterKeyword.length() > 0) {
            adapter.filterSearch(filterKeyword);
        }
    }

    private void initSpinManager(List<String> managerItem) {
        ArrayAdapter itemsAdapter = new ArrayAdapter(mContext, R.layout.spin_row_item, managerItem);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinManager.setAdapter(itemsAdapter);
        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // Position 0 is the "Select Manager" placeholder: it clears the filter and hides
                // the supervisor row. Any other position filters by that manager's id and fetches
                // that manager's supervisors, which rebuilds the supervisor spinner.
                if (i > 0) {
                    managerId = managerList.get(i).getId();
                    filterKeyword = managerList.get(i).getId();
                    layoutSupervisor.setVisibility(View.VISIBLE);
                    getSuperVisor(managerId);
                    adapter.filterSearch(filterKeyword);
                } else {
                    filterKeyword = "";
                    adapter.filterSearch(filterKeyword);
                    layoutSupervisor.setVisibility(View.GONE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    private void initSpinSuperVisor(List<String> superVsrItem) {
        ArrayAdapter itemsAdapter = new ArrayAdapter(mContext, R.layout.spin_row_item, superVsrItem);
        itemsAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinSupervisor.setAdapter(itemsAdapter);
        spinSupervisor.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long id) {
                // A supervisor's id is used as the filter directly. The placeholder falls back to
                // managerId for roles 1 and 2 (empty if no manager was chosen), clears the filter
                // for role 3, and leaves the filter unchanged for any other role.
                if (i > 0) {
                    filterKeyword = superViserList.get(i).getId();
                    adapter.filterSearch(filterKeyword);
                } else {
                    if (userRole.equalsIgnoreCase("1") || userRole.equalsIgnoreCase("2")) {
                        filterKeyword = managerId;
                        adapter.filterSearch(filterKeyword);
                    }
                    if (userRole.equalsIgnoreCase("3")) {
                        filterKeyword = "";
                        adapter.filterSearch(filterKeyword);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        // The start and end date fields open the picker. Submit copies their text into the range
        // fields, shows an alert if either is empty, and otherwise reloads.
        switch (view.getId()) {
            case R.id.tvStartDate:
                getDate("StartDate");
                break;
            case R.id.tvEndDate:
                getDate("EndDate");
                break;
            case R.id.btnSubmit:
                startDate = tvStartDate.getText().toString();
                endDate = tvEndDate.getText().toString();
                if (startDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Start Date");
                } else if (endDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select End Date");
                } else {
                    getTransaction();
                }
                break;
        }
    }

    /**
     * Opens a date picker at today, capped at the current time so that no future date can be
     * picked. The chosen date goes into the field named by from, and any value other than
     * "StartDate" goes to the end field.
     */
    public void getDate(final String from) {

        Calendar calendar = Calendar.getInstance();
        int mYear = calendar.get(Calendar.YEAR);
        int mMonth = calendar.get(Calendar.MONTH);
        int mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDateDlg = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                String month_date = "";
                // Same index scan as getMonth, so an index outside monthList leaves the month part
                // empty.
                for (int i = 0; i < monthList.size(); i++) {
                    if (month == i) {
                        month_date = monthList.get(i);
                    }
                }
                System.out.println("Month=>>>" + month_date);
                String date = UtilityMethod.checkDigit(day);
                // Uses the same day-month-year layout as getCurrentDate, so picked and default
                // dates reach the API in one format once Submit copies them.
                formattedDate = date + "-" + month_date + "-" + year;
                if (from.equals("StartDate")) {
                    tvStartDate.setText(formattedDate);
                } else {
                    tvEndDate.setText(formattedDate);
                }
            }
        }, mYear, mMonth, mDay);
        mDateDlg.getDatePicker().setMaxDate(new Date().getTime());
        mDateDlg.show();
    }

    /**
     * Returns the entry at index, or an empty string when index falls outside monthList.
     */
    public String getMonth(int index) {
        String month = "";
        for (int i = 0; i < monthList.size(); i++) {
            if (index == i) {
                month = monthList.get(i);
            }
        }
        System.out.println("Month>>>" + month);
        return month;
    }

    /**
     * Requests the employees under userId and builds two parallel lists, employees and their
     * names, each headed by a placeholder. The spinner is bound even when the status is not
     * success, and in that case it gets an empty item list.
     */
    private void getManager(String userId) {
        managerList = new ArrayList<>();
        final List<String> managerItem = new ArrayList<>();
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Loading Supervisor...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        managerList.add(new BeanEmployee("", "", "", "", "", "", ""));
                        managerItem.add("Select Manager");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            managerList.add(new BeanEmployee(mData.getString("id"), mData.getString("name"), mData
                                    .getString("email"), mData.getString("contact_no"), mData.getString("role_type"),
                                    mData.getString("role_id"), mData.getString("route_assigned")));
                            managerItem.add(mData.getString("name"));
                        }
                    }
                    initSpinManager(managerItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        caller.addNameValuePair("id", userId);
        caller.execute(AppConstant.getEmployeeAPI);
    }

    /**
     * Uses the same request and list building as getManager, for the employees under managerId.
     * Each call replaces superViserList, which the supervisor spinner reads when an item is
     * selected.
     */
    private void getSuperVisor(String managerId) {
        superViserList = new ArrayList<>();
        final List<String> superVsrItem = new ArrayList<>();
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Loading Supervisor...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        superViserList.add(new BeanEmployee("", "", "", "", "", "", ""));
                        superVsrItem.add("Select Supervisor");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            superViserList.add(new BeanEmployee(mData.getString("id"), mData.getString("name"), mData
                                    .getString("email"), mData.getString("contact_no"), mData.getString("role_type"),
                                    mData.getString("role_id"), mData.getString("route_assigned")));
                            superVsrItem.add(mData.getString("name"));
                        }
                    }
                    initSpinSuperVisor(superVsrItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        caller.addNameValuePair("id", managerId);
        caller.execute(AppConstant.getEmployeeAPI);
    }

    private void getTransaction() {
        // Each load starts a new list and shows it at once, so the pickers always have an adapter;
        // initRecyclerView rebinds it when the response arrives.
        transactionArrayList = new ArrayList<>();
        initRecyclerView();
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Loading Transactions...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            transactionArrayList.add(new BeanTransaction(mData.getString("id"), mData
                                    .getString("user_id"), mData.getString("comment"), mData.getString("dr"),
                                    mData.getString("cr"), mData.getString("transaction_date"),
                                    mData.getString("created_at")));
                        }
                    }
                    initRecyclerView();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        // Sends the range last copied into startDate and endDate; on first load, these are the
        // defaults from getCurrentDate.
        caller.addNameValuePair("user_id", userId);
        caller.addNameValuePair("from_date", startDate);
        caller.addNameValuePair("to_date", endDate);
        caller.execute(AppConstant.getTransactionAPI);
    }
}
