/*
 * Lets the user pick another user from a spinner and a month, then shows that user's monthly
 * attendance as a table built from a grid the server returns. onCreateView sets the current month
 * as the default and calls getManager, which loads the user list into managerList and the spinner.
 * Choosing a spinner entry sets userId and userName and calls getMonthlyAttendance, whose response
 * is drawn by showTableLayout. The month picker, Submit, Export and the table's day cells all read
 * the shared fields userId, userName, formattedDate, mMonth and mYear, so the action that ran last
 * decides what they hold. Export is allowed only after a table has been drawn, because listSize is
 * set only in showTableLayout.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.graphics.Color;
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
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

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

public class GroupAttendanceFragment extends Fragment implements View.OnClickListener {
    View view;
    Toolbar toolbar;
    /**
     * A plain View from the layout, not a RecyclerView layout manager; onCreateView and getManager
     * both make it visible.
     */
    View layoutManager;
    TextView tvAddEmpAttendance, tvMonth, tvExport, tvUserName;
    Button btnSubmit;
    Context mContext;
    TableLayout tableAttendance;
    /**
     * userId starts as the signed-in id from preferences and is sent as user_id when loading the
     * user list. The spinner then replaces it with the chosen user's id, or clears it to "" on the
     * prompt entry. formattedDate has the form day-MonthName-year and is the date sent to the
     * attendance and export calls.
     */
    String userId = "", userRole = "", userTitle = "", formattedDate = "", singleDate = "";
    Spinner spinManager;
    /**
     * Kept parallel to the spinner's string list: index 0 of both is the placeholder or prompt,
     * and each later index holds the user shown at the same spinner position.
     */
    public ArrayList<BeanEmployee> managerList = new ArrayList<>();
    ArrayList<String> monthList;
    String userName = "";
    /**
     * Row count of the last table drawn, including its header row; it stays 0 until
     * showTableLayout runs, and while it is 0 Export refuses to start.
     */
    int listSize = 0;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_group_attandencelist, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tvAddEmpAttendance = toolbar.findViewById(R.id.tvAdd);
        tvMonth = view.findViewById(R.id.tvMonth);
        layoutManager = view.findViewById(R.id.layoutManager);
        spinManager = view.findViewById(R.id.spinManager);
        tvExport = view.findViewById(R.id.tvExport);
        tvUserName = view.findViewById(R.id.tvUserName);
        layoutManager.setVisibility(View.VISIBLE);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        tableAttendance = view.findViewById(R.id.tableAttendance);
        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setVisibility(View.GONE);

        tvMonth.setOnClickListener(this);
        tvExport.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // Must be loaded before getMonth below, because getMonth looks up the 0-based Calendar
        // month by its position in this list.
        monthList = UtilityMethod.getMonthList();

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        String month = getMonth(mMonth);

        // Example: day 5 with month index 0 gives checkDigit(5) + "-" + monthList.get(0) + "-" +
        // year.
        formattedDate = UtilityMethod.checkDigit(mDay) + "-" + month + "-" + mYear;

        tvMonth.setText(month + "-" + mYear);

        userId = StorePrefs.getDefaults("id", mContext);

        Bundle bundle = getArguments();
        userName = "";
        // Without arguments, userTitle and userRole stay "", so the prompt reads "Select " and
        // role_id is sent empty.
        if (bundle != null) {
            userTitle = bundle.getString("title");
            userRole = bundle.getString("role");
        }
        System.out.println("userRole>>>>" + userRole);
        // Only starts the request; the spinner is filled later, in handleResponse.
        getManager(userId);
        return view;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMonth:
                getDate("StartDate");
                break;
            case R.id.btnSubmit:
                // userId is empty while the spinner shows its prompt entry, so Submit needs a
                // chosen user.
                if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");


                } else {
                    getMonthlyAttendance();
                }
                break;
            case R.id.tvExport:
                if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");

                } else if (listSize == 0) {
                    UtilityMethod.showAlertBox(mContext, "No Records found");
                } else {
                    // The query parameters are appended straight onto the base API string, giving
                    // the form "user_id=<id>&from_date=<formattedDate>".
                    String api = AppConstant.getAttendance_excelAPI +
                            "user_id=" + userId +
                            "&from_date=" + formattedDate;
                    UtilityMethod.downloadFile(mContext, api, "Attendance");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Opens a date picker that starts on today's date on every call. The chosen date replaces
     * formattedDate, the month label, mMonth and mYear, but the table is not reloaded until Submit
     * or a spinner change.
     */
    public void getDate(final String tag) {

        // Get Current Date
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);


        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        String month = "";

                        // Takes the monthList entry at the picker's 0-based month; month stays ""
                        // if that index is outside the list.
                        for (int i = 0; i < monthList.size(); i++) {
                            if (monthOfYear == i) {
                                month = monthList.get(i);
                            }
                        }
                        String strDay = UtilityMethod.checkDigit(dayOfMonth);


                        formattedDate = strDay + "-" + month + "-" + year;
                        tvMonth.setText(month + "-" + year);
                        // mMonth and mYear are saved so that day cells in the table build
                        // singleDate for the picked month, not the startup month.
                        mMonth = monthOfYear;
                        mYear = year;


                    }
                }, year, month, day);

        // Caps the picker at the current time, so no future date can be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());

        datePickerDialog.show();
    }

    /**
     * Returns the monthList entry at a 0-based month index, or "" when the index is outside the
     * list.
     */
    public String getMonth(int month) {
        String monthString = "";
        for (int i = 0; i < monthList.size(); i++) {
            if (month == i) {
                monthString = monthList.get(i);
            }

        }
        System.out.println("Month>>>" + monthString);
        return monthString;
    }

    /**
     * Set to today in onCreateView and updated by the picker. mMonth is 0-based, so 1 is added to
     * it when building singleDate.
     */
    int mYear = 0, mDay = 0, mMonth = 0;

    private void initSpinManager(List<String> categories) {
        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(mContext, R.layout.spin_row_item, categories);

        // Drop down layout style - list view
        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);

        // attaching data adapter to spinner
        spinManager.setAdapter(dataAdapter);
        // This listener is the only place that sets userId and userName from the list; it also
        // triggers the attendance fetch.
        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {


            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the "Select ..." prompt. Any other position maps to the same index
                // in managerList, because both lists received their placeholder first. Choosing a
                // user fetches attendance at once, for the current formattedDate.
                if (i > 0) {
                    userId = managerList.get(i).getId();
                    userName = managerList.get(i).getName();
                    getMonthlyAttendance();
                } else {
                    // Clearing userId makes Submit and Export show "Please Select User". The drawn
                    // table and userName keep the previous user's values.
                    userId = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Rebuilds managerList and the spinner items from scratch on each call. The parameter shadows
     * the userId field and is the value sent as user_id.
     */
    private void getManager(String userId) {
        layoutManager.setVisibility(View.VISIBLE);
        managerList = new ArrayList<>();
        List<String> list = new ArrayList<>();
        // The empty placeholder sits at index 0 to line up with the "Select" prompt added to list.
        managerList.add(new BeanEmployee("",
                "",
                "",
                "",
                "",
                "",
                ""));
        list.add("Select " + userTitle);

        WebServiceCaller webServiceCaller = new WebServiceCaller(1,
                mContext,
                "Please wait...",
                true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    // If status is not "success", the spinner still gets an adapter holding only
                    // the prompt. If a row lacks "id" or "name", the exception is caught below and
                    // initSpinManager is skipped.
                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = jsonObject.getJSONArray("data");

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);

                            managerList.add(new BeanEmployee(
                                    obj.getString("id"),
                                    obj.getString("name"),
                                    "",
                                    "",
                                    "",
                                    "",
                                    ""
                            ));
                            list.add(obj.getString("name"));
                        }

                    }
                    initSpinManager(list);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("role_id", userRole);
        webServiceCaller.execute(AppConstant.userListAPI);
    }

    private void getMonthlyAttendance() {

        WebServiceCaller webServiceCaller = new WebServiceCaller(1,
                mContext,
                "Please wait...",
                true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    // The response must be a JSON array of arrays: the first inner array is the
                    // header and each later one a row. Anything else throws, is only printed, and
                    // leaves the old table in place.
                    JSONArray array = new JSONArray(result);
                    showTableLayout(array);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("date", formattedDate);
        webServiceCaller.execute(AppConstant.getMonthAttendanceAPI);
    }


    /**
     * Redraws the whole table from the grid. Row 0 gets header styling, later rows get bordered
     * cells, and the first cell of each later row becomes a link to that day's detail.
     */
    public void showTableLayout(JSONArray jData) {

        tvUserName.setVisibility(View.VISIBLE);
        tvUserName.setText(userName);

        // Removes the previous user's or month's rows before redrawing.
        tableAttendance.removeAllViews();
        tableAttendance.invalidate();
        tableAttendance = view.findViewById(R.id.tableAttendance);
        JSONArray jArray;
        try {
            // Counts every inner array, the header row included.
            listSize = jData.length();

            for (int i = 0; i < jData.length(); i++) {
                jArray = jData.getJSONArray(i);
                // The column count is read from each inner array, so rows can differ in width.
                int columns = jArray.length(); // column count
                TableRow tableRow = new TableRow(mContext); //Create new row in table

                tableRow.setId(25);

                tableRow.setMinimumHeight(50);
                tableRow.setLayoutParams(new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT));

                for (int j = 0; j < columns; j++) { //Create 2nd dimension-column
                    final TextView tvCell = new TextView(mContext);
                    tvCell.setTextSize(15);
                    tvCell.setTextColor(Color.BLACK);
                    tvCell.setGravity(Gravity.CENTER);
                    tvCell.setPadding(10, 10, 10, 10);
                    tvCell.setMinimumHeight(50);

                    // The header row and its cells both get the primary color, with larger white
                    // text.
                    if (i == 0 && j < columns) { //first row as header
                        tvCell.setTextSize(17);
                        tableRow.setPadding(10, 10, 10, 10);
                        tvCell.setText("  " + jArray.getString(j) + " ");
                        tvCell.setTextColor(Color.WHITE);
                        tableRow.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                        tvCell.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                    } else {
                        tvCell.setBackground(mContext.getResources().getDrawable(R.drawable.layout_border_table));
                        tvCell.setText("  " + jArray.getString(j) + " ");

                    }
                    // first column of data rows opens the single day attendance
                    if (i > 0 && j == 0) {
                        tvCell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // The regex deletes every character that is not a digit or '+',
                                // and every '+' that is not at the start, so cell text "  07 "
                                // becomes "07".
                                String day = tvCell.getText().toString().replaceAll("[^\\d+]|(?!^)\\+", "");

                                System.out.println("===Day==" + day);
                                // Example: day "07" with mMonth 2 gives "07-" + checkDigit(3) +
                                // "-" + mYear. This uses a numeric month, unlike the month name in
                                // formattedDate. When the condition fails, singleDate keeps its
                                // earlier value.
                                if (!day.equalsIgnoreCase("Total") && !day.equalsIgnoreCase("Date"))
                                    singleDate = day + "-" + UtilityMethod.checkDigit(mMonth + 1) + "-" + mYear;


                                // Passes the selected user, the built date and the display name to
                                // SingleDayAttendanceFragment.
                                Bundle bundle = new Bundle();

                                bundle.putString("user_id", userId);
                                bundle.putString("date", singleDate);
                                bundle.putString("username", userName);

                                Fragment nextFragment = new SingleDayAttendanceFragment();
                                nextFragment.setArguments(bundle);
                                UtilityMethod.goNextFragmentWithBackStackAdd(mContext, nextFragment);
                            }
                        });
                    }

                    tableRow.addView(tvCell);
                }

                tableAttendance.addView(tableRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
