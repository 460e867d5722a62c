/*
 * Lists the expenses of a user chosen from a spinner over a date range, and can download the same
 * range as a file. onCreateView sets a default range running from the first of the current month
 * to today, reads the caller's id and the "title" and "role" arguments, asks the server for the
 * selectable users, and binds an empty list. Choosing a spinner entry sets userId and calls
 * getExpenses, which replaces mList and rebuilds the adapter when the response arrives. The date
 * pickers, Submit and Export share the startDate, endDate and userId fields. Export needs a
 * non-empty mList, so a list must be loaded first.
 */
package com.evrito.fiber.parameter.Fragment.Expenses;

import android.app.Activity;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.EmpExpense_Item_adapter;
import com.evrito.fiber.parameter.Model.BeanEmpExpenseList;
import com.evrito.fiber.parameter.Model.BeanEmployee;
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

/**
 * Registered as the click listener for both date labels, Submit and Export, so a single onClick
 * dispatches on view id.
 */
public class UserExpensesFragment extends Fragment implements View.OnClickListener {

      View view;
      Context mContext;
      ArrayList<String> monthList;
      Toolbar toolbar;
      View layoutSearch, layoutDate, layoutManager;
      Spinner spinManager;
      TextView tvStartDate, tvEndDate, tvExport;
      Button btnSubmit;
      SwipeRefreshLayout pullRefresh;
      RecyclerView recyclerView;

      /**
       * Dates are held as day, month name and year joined by dashes, the month text taken from
       * monthList. userId starts as the signed-in id from prefs and is later overwritten by the
       * spinner choice, or emptied by the placeholder.
       */
      String userId = "", userTitle = "", userRole = "", managerId = "", startDate = "", endDate = "", formattedDate = "";
      /**
       * Index 0 is always a blank placeholder matching the "Select ..." spinner prompt, so spinner
       * positions equal indexes into this list.
       */
      ArrayList<BeanEmployee> managerList = new ArrayList<>();
      EmpExpense_Item_adapter adapter;
      /**
       * Replaced rather than cleared on each load, so the adapter must be rebuilt to see the new
       * list.
       */
      public ArrayList<BeanEmpExpenseList> mList = new ArrayList<>();

      @Nullable
      @Override
      public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            view = inflater.inflate(R.layout.fragment_list, container, false);
            toolbar = view.findViewById(R.id.toolbar);
            layoutDate = view.findViewById(R.id.layoutDate);
            layoutSearch = view.findViewById(R.id.layoutSearch);
            layoutManager = view.findViewById(R.id.layoutManager);
            spinManager = view.findViewById(R.id.spinManager);
            tvExport = view.findViewById(R.id.tvExport);
            tvStartDate = view.findViewById(R.id.tvStartDate);
            tvEndDate = view.findViewById(R.id.tvEndDate);
            btnSubmit = view.findViewById(R.id.btnSubmit);
            pullRefresh = view.findViewById(R.id.pullRefresh);
            recyclerView = view.findViewById(R.id.recyclerView);
            toolbar.setVisibility(View.GONE);
            layoutSearch.setVisibility(View.GONE);
            layoutDate.setVisibility(View.VISIBLE);
            layoutManager.setVisibility(View.VISIBLE);
            // Must be set before the toolbar title below, which reads resources through it.
            mContext = getActivity();
            toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
            toolbar.setTitle(mContext.getResources().getString(R.string.expenses));
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                  @Override
                  public void onClick(View v) {
                        MainActivity.mDrawer.openDrawer(GravityCompat.START);
                  }
            });

            // Permissions are requested without waiting for the result; the screen carries on
            // either way.
            if (!UtilityMethod.hasPermissions(mContext, UtilityMethod.PERMISSIONS)) {
                  ActivityCompat.requestPermissions((Activity) mContext, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
            }

            tvStartDate.setOnClickListener(this::onClick);
            tvEndDate.setOnClickListener(this::onClick);
            btnSubmit.setOnClickListener(this::onClick);
            tvExport.setOnClickListener(this::onClick);

            monthList = UtilityMethod.getMonthList();
            Calendar c = Calendar.getInstance();
            int yr = c.get(Calendar.YEAR);
            int mnth = c.get(Calendar.MONTH);
            int dt = c.get(Calendar.DAY_OF_MONTH);
            // Relies on monthList being filled on the line above; getMonth returns "" if called
            // earlier.
            String selMonth = getMonth(mnth);

            // Default range: first day of the current month up to today
            c.set(Calendar.DAY_OF_MONTH, 1);
            // The day of the month was captured into dt before the calendar was moved to day 1.
            // For that reason endDate still gets today's day while startDate gets day 1 of the
            // same month and year.
            startDate = UtilityMethod.checkDigit(c.get(Calendar.DAY_OF_MONTH)) + "-" + selMonth + "-" + yr;
            endDate = UtilityMethod.checkDigit(dt) + "-" + selMonth + "-" + yr;
            tvStartDate.setText(startDate);
            tvEndDate.setText(endDate);

            // Pull-to-refresh only dismisses the spinner indicator; it does not reload anything.
            pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                  @Override
                  public void onRefresh() {
                        pullRefresh.setRefreshing(false);
                  }
            });

            userId = StorePrefs.getDefaults("id", mContext);
            // The fragment must be created with an arguments bundle; "title" is used in the
            // spinner prompt and "role" is sent with the user-list request.
            userTitle = getArguments().getString("title");
            userRole = getArguments().getString("role");
            // Must follow the reads of userRole above, since getManager sends it as role_id.
            getManager(userId);
            // Binds the still-empty mList so the list area is set up before any response arrives.
            initRecyclerView();

            return view;
      }

      /**
       * Makes a fresh adapter over whatever mList currently references. Every load and reset calls
       * this because those steps assign a new list instead of mutating the old one.
       */
      private void initRecyclerView() {
            adapter = new EmpExpense_Item_adapter(mContext, mList);
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
            recyclerView.setLayoutManager(mLayoutManager);
            recyclerView.setAdapter(adapter);
      }

      @Override
      public void onClick(View v) {
            switch (v.getId()) {

                  case R.id.tvStartDate:
                        getDate("StartDate");
                        break;
                  case R.id.tvEndDate:
                        getDate("EndDate");
                        break;
                  case R.id.btnSubmit:
                        // Re-reads the labels, which the pickers and onCreateView keep equal to
                        // the fields.
                        startDate = tvStartDate.getText().toString();
                        endDate = tvEndDate.getText().toString();
                        if (startDate.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select Start Date");
                        } else if (endDate.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select End Date");
                        } else if (userId.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select User");
                        } else {
                              getExpenses();
                        }
                        break;
                  case R.id.tvExport:
                        // The download is still attempted right after the request, without waiting
                        // for the user's answer.
                        if (!UtilityMethod.hasPermissions(mContext, UtilityMethod.PERMISSIONS)) {
                              ActivityCompat.requestPermissions((Activity) mContext, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
                        }
                        if (startDate.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select Start Date");
                        } else if (endDate.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select End Date");
                        } else if (userId.length() == 0) {
                              UtilityMethod.showAlertBox(mContext, "Please Select User");
                        } else if (mList.size() == 0) {
                              UtilityMethod.showAlertBox(mContext, "No Records found");
                        } else {
                              // Sends the same user and date strings that getExpenses posts, as
                              // query parameters on the export endpoint.
                              String url = AppConstant.getExpense_excelAPI + "user_id=" + userId + "&from_date=" + startDate + "&to_date=" + endDate;
                              System.out.println("url" + url);
                              UtilityMethod.downloadFile(mContext, url, "Expenses");
                        }
                        break;
            }
      }

      /**
       * Opens a picker starting at today. The from argument chooses the target: "StartDate"
       * updates the start, and any other value updates the end.
       */
      public void getDate(String from) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            final DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                    new DatePickerDialog.OnDateSetListener() {
                          @Override
                          public void onDateSet(DatePicker view, int year, int month1, int dayOfMonth) {
                                String mnth = "";
                                // DatePicker months are zero-based, so month1 is used directly as
                                // a monthList index. An index with no entry leaves mnth as "".
                                for (int m = 0; m < monthList.size(); m++) {
                                      if (month1 == m) mnth = monthList.get(m);
                                }
                                String date = UtilityMethod.checkDigit(dayOfMonth);
                                formattedDate = date + "-" + mnth + "-" + year;
                                // The assignment inside setText updates the field and the label in
                                // one step, so Export sees the new date without pressing Submit.
                                if (from.equals("StartDate")) tvStartDate.setText(startDate = formattedDate);
                                else tvEndDate.setText(endDate = formattedDate);
                          }
                    }, year, month, day);
            // Only future dates are blocked. No minimum is set, and start is not checked against
            // end.
            datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
            datePickerDialog.show();
      }

      /**
       * Linear lookup of the month name at the given index. For example, 0 gives monthList's first
       * entry, and an index past the end gives "".
       */
      public String getMonth(int mnth) {
            String selMonth = "";
            for (int m = 0; m < monthList.size(); m++) {
                  if (mnth == m) selMonth = monthList.get(m);
            }
            System.out.println("Month>>>" + selMonth);
            return selMonth;
      }

      /**
       * The parameter shadows the field of the same name, which is why the listener reaches the
       * field through UserExpensesFragment.this.
       */
      private void initSpinManager(List<String> managerList) {
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.spin_row_item, managerList);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
            spinManager.setAdapter(dataAdapter);
            spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                  @Override
                  public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Because of the placeholder at index 0, position n maps straight to
                        // managerList entry n. A real choice loads that user's expenses at once,
                        // using the current date fields.
                        if (position > 0) {
                              userId = UserExpensesFragment.this.managerList.get(position).getId();
                              getExpenses();
                        } else {
                              // Choosing the placeholder clears the user and shows an empty list,
                              // which also makes Submit and Export refuse to run.
                              userId = "";
                              mList = new ArrayList<>();
                              initRecyclerView();
                        }
                  }

                  @Override
                  public void onNothingSelected(AdapterView<?> parent) {
                  }
            });
      }

      /**
       * The parameter shadows the userId field, so the request uses the value passed in.
       */
      private void getManager(String userId) {
            // Fresh lists are made on every call; managerItem is captured by the anonymous caller
            // below and filled when the response arrives.
            managerList = new ArrayList<>();
            List<String> managerItem = new ArrayList<>();
            WebServiceCaller serviceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
                  @Override
                  public void handleResponse(String response) throws JSONException {
                        try {
                              JSONObject jsonObject = new JSONObject(response);
                              if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // The placeholder is added before the server rows so its index
                                    // is 0 in both lists.
                                    managerList.add(new BeanEmployee("", "", "", "", "", "", ""));
                                    managerItem.add("Select " + userTitle);
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                          JSONObject json = jsonArray.getJSONObject(i);
                                          managerList.add(new BeanEmployee(
                                                  json.getString("id"),
                                                  json.getString("name"),
                                                  "",
                                                  "",
                                                  "",
                                                  "",
                                                  "")
                                          );
                                          managerItem.add(json.getString("name"));
                                    }
                              }
                              // This runs for any parsed status. On a non-success status, both
                              // lists stay empty and the spinner gets no entries, not even the
                              // prompt.
                              initSpinManager(managerItem);
                        } catch (Exception e) {
                              e.printStackTrace();
                        }
                  }
            };
            serviceCaller.addNameValuePair("user_id", userId);
            serviceCaller.addNameValuePair("role_id", userRole);
            serviceCaller.execute(AppConstant.userListAPI);
      }

      /**
       * mList is replaced before the request is sent, but the visible adapter keeps the old list
       * until initRecyclerView runs in the response.
       */
      private void getExpenses() {
            mList = new ArrayList<>();
            WebServiceCaller serviceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
                  @Override
                  public void handleResponse(String response) throws JSONException {
                        try {
                              JSONObject jsonObject = new JSONObject(response);
                              if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                                    // The image base path is stored in a shared static, so any
                                    // later reader of AppConstant.BaseImageUrl sees the path from
                                    // the latest response.
                                    AppConstant.BaseImageUrl = jsonObject.getString("path");
                                    // getString throws when a key is missing. One such row ends
                                    // the loop in the catch below, leaving mList partly filled and
                                    // the adapter not rebuilt.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                          JSONObject json = jsonArray.getJSONObject(i);
                                          mList.add(new BeanEmpExpenseList(
                                                  json.getString("id"),
                                                  json.getString("name"),
                                                  json.getString("email"),
                                                  json.getString("contact_no"),
                                                  json.getString("exp_name"),
                                                  json.getString("exp_id"),
                                                  json.getString("user_id"),
                                                  json.getString("amount"),
                                                  json.getString("route_id"),
                                                  json.getString("role_type"),
                                                  json.getString("descs"),
                                                  json.getString("address"),
                                                  json.getString("lat"),
                                                  json.getString("lng"),
                                                  UtilityMethod.resetNullString(json.getString("exp_image")),
                                                  UtilityMethod.resetNullString(json.getString("self_image")),
                                                  json.getString("status"),
                                                  json.getString("date"),
                                                  json.getString("reason")
                                          ));
                                    }
                              }
                              // Rebuilding here, after parsing, is what makes the new rows appear;
                              // a non-success status rebuilds with an empty list.
                              initRecyclerView();
                        } catch (Exception e) {
                              e.printStackTrace();
                        }
                  }
            };
            // Dates are sent as the same dash-joined strings that the labels display.
            serviceCaller.addNameValuePair("user_id", userId);
            serviceCaller.addNameValuePair("from_date", startDate);
            serviceCaller.addNameValuePair("to_date", endDate);
            serviceCaller.execute(AppConstant.getEmployeeExpenseAPI);
      }

}
