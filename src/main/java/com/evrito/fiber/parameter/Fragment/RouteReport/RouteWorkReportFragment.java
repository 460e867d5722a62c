/*
 * Shows a list of route work reports for one day, fetched from the server for the logged-in user.
 * The user can narrow the list by route, pick another day, and, when the stored role is "4", open
 * the add-report screen. onCreateView sets up the views and defaults the date to today. getRoute
 * then fills the route spinner and getReport fills mList, and each response handler rebuilds its
 * own widget. The spinner stores the chosen route in routeId, which initRecyclerView reapplies to
 * every new adapter so the filter survives a reload. Picking a date only changes formattedDate;
 * the list reloads on the send button or a pull to refresh.
 */
package com.evrito.fiber.parameter.Fragment.RouteReport;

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
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Adapter.RouteWorkItemAdapter;
import com.evrito.fiber.parameter.Model.BeanRoute;
import com.evrito.fiber.parameter.Model.BeanRouteWorkReport;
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

public class RouteWorkReportFragment extends Fragment implements View.OnClickListener {

    View view, layoutMonth, layoutSearch, layoutRoute;
    Toolbar toolbar;
    TextView tvAddUser, tvMonth;
    RecyclerView recyclerView;
    SwipeRefreshLayout pullRefresh;
    Context mContext;
    RouteWorkItemAdapter adapter;
    /**
     * These start as empty strings, not null, so length checks and concatenation work before any
     * server data or selection arrives; routeId stays empty while the spinner placeholder is
     * chosen.
     */
    String userId = "", formattedDate = "", routeId = "", userRole = "";
    Spinner spinRoute;

    /**
     * routeList and routeItem are filled in step, so spinner position n maps to routeList.get(n);
     * index 0 is the placeholder row in both.
     */
    public ArrayList<BeanRoute> routeList = new ArrayList<>();
    List<String> routeItem = new ArrayList<>();
    /**
     * Each getReport call replaces this list rather than clearing it, so an adapter built earlier
     * keeps the old list until initRecyclerView makes a new one.
     */
    public ArrayList<BeanRouteWorkReport> mList = new ArrayList<>();
    ArrayList<String> monthList;

    Button btnSend;
    /**
     * These hold the Calendar fields of the selected day; mMonth is zero-based like
     * Calendar.MONTH.
     */
    int mYear = 0, mDay = 0, mMonth = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_list, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        tvAddUser = toolbar.findViewById(R.id.tvAdd);
        recyclerView = view.findViewById(R.id.recyclerView);
        pullRefresh = view.findViewById(R.id.pullRefresh);
        layoutRoute = view.findViewById(R.id.layoutRoute);
        spinRoute = view.findViewById(R.id.spinRoute);
        layoutSearch = view.findViewById(R.id.layoutSearch);
        layoutMonth = view.findViewById(R.id.layoutMonth);
        tvMonth = view.findViewById(R.id.tvMonth);
        btnSend = view.findViewById(R.id.btnSend);
        btnSend.setOnClickListener(this);
        // The shared list layout is reused here with its search box hidden and the month and route
        // pickers shown.
        layoutSearch.setVisibility(View.GONE);
        layoutMonth.setVisibility(View.VISIBLE);
        layoutRoute.setVisibility(View.VISIBLE);

        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        // Both values come from stored preferences; userId is sent with every request and userRole
        // decides whether the add action appears.
        userId = StorePrefs.getDefaults("id", mContext);
        userRole = StorePrefs.getDefaults("role_id", mContext);

        toolbar.setTitle(mContext.getResources().getString(R.string.routeReport));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the navigation drawer through the static mDrawer field of MainActivity.
                MainActivity.mDrawer.openDrawer(GravityCompat.START);
            }
        });

        // Must be loaded before getMonth is called below, because getMonth indexes into this list.
        monthList = UtilityMethod.getMonthList();

        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // Example: Calendar.MONTH 2 (March) picks monthList.get(2), and the label reads that
        // entry, a dash and the year.
        String month = getMonth(mMonth);
        tvMonth.setText(month + "-" + mYear);
        tvMonth.setOnClickListener(this);

        getRoute();

        // The request date carries the day as well, even though tvMonth shows only month and year.
        formattedDate = UtilityMethod.checkDigit(mDay)+ "-" + month + "-" + mYear;

        // Only a stored role_id equal to "4" (compared case-insensitively) shows the Add New
        // action in the toolbar.
        if (userRole.equalsIgnoreCase("4")) {
            tvAddUser.setVisibility(View.VISIBLE);
            tvAddUser.setText("Add New");
            tvAddUser.setOnClickListener(this);
        }

        pullRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The indicator is stopped straight after the request is started, not in the
                // response handler.
                getReport();
                pullRefresh.setRefreshing(false);
            }
        });

        getReport();

        // Builds the adapter on the list held at this moment; the getReport handler calls
        // initRecyclerView again with the fetched rows.
        initRecyclerView();

        return view;
    }

    /**
     * Requests the routes for userId, fills routeList and routeItem, then builds the spinner. Both
     * lists are recreated and seeded with the "Select Route" placeholder before the call, so
     * repeated calls do not stack rows. On a non-success status the spinner gets only the
     * placeholder. Bad JSON or a missing key is caught and printed, and initRouteSpin is skipped
     * because the exception leaves the try block.
     */
    private void getRoute() {
        routeList = new ArrayList<>();
        routeItem = new ArrayList<>();
        routeItem.add("Select Route");
        routeList.add(new BeanRoute("", "", "Select Route"));

        WebServiceCaller webServiceCaller = new WebServiceCaller(
                1, mContext, "Please wait...", false) {
            @Override
            public void handleResponse(String response) throws JSONException {

                try {
                    JSONObject res = new JSONObject(response);

                    if (res.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = res.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);
                            // The route id is passed as both of the first two BeanRoute fields.
                            routeList.add(new BeanRoute(objData.getString("id"),
                                    objData.getString("id"),
                                    objData.getString("route_name")));

                            routeItem.add(objData.getString("route_name"));

                        }
                    }

                    initRouteSpin();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.execute(AppConstant.getRouteAPI);
    }

    /**
     * Binds routeItem to the spinner and maps each selection back to routeList by position.
     * Position 0, the placeholder, clears routeId. The null check skips filtering when no adapter
     * exists yet; initRecyclerView reapplies routeId whenever it builds one.
     */
    public void initRouteSpin() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(
                mContext, android.R.layout.simple_spinner_item, routeItem);
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinRoute.setAdapter(dataAdapter);
        spinRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (position > 0) {
                    routeId = routeList.get(position).getRouteId();
                } else {
                    routeId = "";
                }

                if (adapter != null) {
                    adapter.filterSearch(routeId);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Creates a fresh adapter over the current mList on every call, so each response replaces the
     * displayed rows. A nonempty routeId is reapplied so the chosen route stays filtered after a
     * reload; with the placeholder selected no filter call is made here.
     */
    private void initRecyclerView() {
        adapter = new RouteWorkItemAdapter(mContext, mList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                mContext, LinearLayoutManager.VERTICAL, false);

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        if (routeId.length() > 0) {
            adapter.filterSearch(routeId);
        }
    }

    /**
     * Fetches the reports for userId on formattedDate into a new mList. Every field is read with
     * getString, so a row missing any key throws; the catch prints the error and the list is not
     * rebuilt. On a non-success status mList stays empty and the list is rebuilt empty.
     */
    private void getReport() {
        mList = new ArrayList<>();

        WebServiceCaller webServiceCaller = new WebServiceCaller(
                1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject res = new JSONObject(response);

                    if (res.getString("status").equalsIgnoreCase("success")) {
                        JSONArray jsonArray = res.getJSONArray("data");

                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject objData = jsonArray.getJSONObject(i);

                            BeanRouteWorkReport report = new BeanRouteWorkReport(
                                    objData.getString("id"),
                                    objData.getString("route_id"),
                                    objData.getString("route_name"),
                                    objData.getString("name"),
                                    objData.getString("title"),
                                    objData.getString("description"),
                                    objData.getString("image"),
                                    objData.getString("length"),
                                    objData.getString("address"),
                                    objData.getString("lat"),
                                    objData.getString("lng"),
                                    objData.getString("date"),
                                    objData.getString("created_at"));

                            mList.add(report);
                        }

                        // The response's path value is written into the static
                        // AppConstant.BaseImageUrl field, which is shared across the app.
                        AppConstant.BaseImageUrl=res.getString("path");
                    }

                    initRecyclerView();

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };

        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.addNameValuePair("date", formattedDate);
        webServiceCaller.execute(AppConstant.getRouteReportListAPI);
    }


    /**
     * Opens a date picker on today. mYear, mMonth and mDay are reset to today first, so the picker
     * does not reopen on a day picked earlier, and the max date blocks future days. The chosen
     * date updates formattedDate and the label only; nothing is fetched until the send button or a
     * refresh.
     */
    public void getDate() {
        Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year,
                                  int monthOfYear, int dayOfMonth) {

                String month = "";

                // This is the same lookup as getMonth: an index outside the list leaves month
                // empty.
                for (int i = 0; i < monthList.size(); i++) {
                    if (monthOfYear == i) {
                        month = monthList.get(i);
                    }
                }

                System.out.println("Month====>>>" + month);

                formattedDate = UtilityMethod.checkDigit(dayOfMonth) + "-" + month + "-" + year;

                tvMonth.setText(month + "-" + year);
            }
        }, mYear, mMonth, mDay);
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }

    /**
     * Returns the monthList entry at index monthOfYear by a linear scan, or an empty string if the
     * index is negative or past the end; for example, 0 returns the first entry.
     */
    public String getMonth(int monthOfYear) {
        String month = "";

        for (int i = 0; i < monthList.size(); i++) {
            if (monthOfYear == i) {
                month = monthList.get(i);
            }
        }

        System.out.println("Month====>>>" + month);

        return month;
    }


    /**
     * Send reloads the list for formattedDate, the toolbar action opens AddRouteReportFragment on
     * the back stack, and the month label opens the date picker.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnSend) {
            getReport();
        } else if (id == R.id.tvAdd) {
            Fragment fragment = new AddRouteReportFragment();
            UtilityMethod.goNextFragmentWithBackStack(mContext, fragment);
        } else if (id == R.id.tvMonth) {
            getDate();
        }
    }
}
