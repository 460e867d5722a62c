/*
 * Shows the signed-in user's attendance for a chosen month as a RecyclerView list, with links to
 * adding attendance and to a single day's detail. onCreateView reads the user id and name from
 * preferences, sets the current month as the default, installs an empty adapter and calls
 * getAttendance. Submit reruns getAttendance for the month picked in getDate. getAttendance
 * replaces mList and rebuilds the adapter on each response, and onAdapterClick reads the tapped
 * item back from that adapter to open SingleDayAttendanceFragment.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.AttendanceItemAdapter;
import com.evrito.fiber.parameter.Interface.AdapterListner;
import com.evrito.fiber.parameter.Model.BeanAttendance;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAttendanceFragment extends Fragment implements View.OnClickListener, AdapterListner {
    View view;
    Toolbar toolbar;
    TextView tvAddAttendance, tvMonth,tvUserName;
    Button btnSubmit;
    Context mContext;
    RecyclerView recyclerView;
    /**
     * userId and userName come from stored preferences, not from fragment arguments, so this
     * screen shows the signed-in user's records. formattedDate has the form day-MonthName-year.
     */
    String userId = "",userName = "", formattedDate = "";
    AttendanceItemAdapter adapter;
    public ArrayList<BeanAttendance> mList = new ArrayList<>();
    ArrayList<String> monthList;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attandencelist, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tvAddAttendance = toolbar.findViewById(R.id.tvAdd);
        tvMonth = view.findViewById(R.id.tvMonth);
        tvUserName = view.findViewById(R.id.tvUserName);
        // This screen has no selected-user label, unlike the group view that shares the same
        // views.
        tvUserName.setVisibility(View.GONE);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        recyclerView = view.findViewById(R.id.recyclerView);
        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle("My Attendance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View view) {
                // Relies on the static MainActivity.mDrawer having been set by that activity
                // before the icon is tapped.
                MainActivity.mDrawer.openDrawer(GravityCompat.START);

            }
        });
        tvAddAttendance.setVisibility(View.VISIBLE);
        tvAddAttendance.setText("Add New");
        tvAddAttendance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // AddAttandenceFragment is opened with no arguments.
                Fragment nextFragment = new AddAttandenceFragment();
                UtilityMethod.goNextFragmentWithBackStack(mContext, nextFragment);
            }
        });
        tvMonth.setOnClickListener(this);
        userId = StorePrefs.getDefaults("id", mContext);
        userName = StorePrefs.getDefaults("name", mContext);
        btnSubmit.setOnClickListener(this);
        monthList = UtilityMethod.getMonthList();

        Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        // These are set only here, so the date picker always reopens on the startup date rather
        // than on the last one picked.
        mDay = c.get(Calendar.DAY_OF_MONTH);

        String month = getMonth(mMonth);

        formattedDate = UtilityMethod.checkDigit(mDay) + "-" + month + "-" + mYear;

        tvMonth.setText(month + "-" + mYear);
        // The adapter is installed before the request, so the list already has an adapter while
        // data loads.
        initRecyclerView();
        getAttendance();
        return view;
    }

    private void initRecyclerView() {
        adapter = new AttendanceItemAdapter(mContext, mList, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvMonth:
                getDate("StartDate");
                break;
            case R.id.btnSubmit:

                // userId comes from preferences, so this alert shows only when the stored id is
                // empty.
                if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");


                } else {
                    getAttendance();
                }
                break;
            default:
                break;
        }
    }

    /**
     * The chosen date updates only formattedDate and the label; the list reloads when Submit is
     * pressed.
     */
    public void getDate(final String tag) {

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


                    }
                }, mYear, mMonth, mDay);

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
     * Set once in onCreateView and used as the picker's starting date.
     */
    int mYear = 0, mDay = 0, mMonth = 0;

    private void getAttendance() {
        // Each call starts a new list, while the current adapter still holds the old one. That is
        // why handleResponse calls initRecyclerView to bind the new mList.
        mList = new ArrayList<>();

        WebServiceCaller webServiceCaller = new WebServiceCaller(1,
                mContext,
                "Please wait...",
                true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {

                    JSONObject jsonObject = new JSONObject(result);

                    if (jsonObject.getString("status").equalsIgnoreCase("success")) {
                        JSONArray array = jsonObject.getJSONArray("data");
                        // Stores the image base path in a static field on AppConstant, where any
                        // other code that reads it can see it.
                        AppConstant.BaseImageUrl = jsonObject.getString("path");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject obj = array.getJSONObject(i);
                            String shortName = obj.getString("name");
                            String status = obj.getString("status");
                            // A status of "1" shows a green "P"; any other value shows a red "A".
                            if (status.equals("1")) {
                                status = UtilityMethod.getColoredSpanned("P", "#2CBF7B");
                            } else {
                                status = UtilityMethod.getColoredSpanned("A", "#FF0000");
                            }

                            mList.add(new BeanAttendance(obj.getString("id"),
                                    shortName,
                                    obj.getString("image"),
                                    status,
                                   obj.getString("address"),
                                   obj.getString("dates")));
                           }

                    }
                    // Also runs when status is not "success", which shows an empty list. If
                    // parsing throws first, this call is skipped and the previous adapter keeps
                    // its old rows.
                    initRecyclerView();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("date", formattedDate);
        webServiceCaller.execute(AppConstant.getUserAttendanceAPI);
    }

    /**
     * Opens that day's detail for the tapped row. The date is taken from the adapter's albumList
     * at that position, in the record's own "dates" format rather than formattedDate.
     */
    @Override
    public void onAdapterClick(int position) {
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("date", adapter.albumList.get(position).getDates());
        bundle.putString("username", userName);

        Fragment nextFragment = new SingleDayAttendanceFragment();
        nextFragment.setArguments(bundle);
        UtilityMethod.goNextFragmentWithBackStackAdd(mContext, nextFragment);
    }
}
