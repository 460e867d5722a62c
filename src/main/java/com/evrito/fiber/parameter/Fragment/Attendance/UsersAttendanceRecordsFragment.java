/*
 * Lets a user pick a person from a role-filtered list and view that person's attendance records,
 * then open a single day or export the records. On creation it inflates the layout and defaults
 * the date to today. It then requests the user list with the stored id and the role from the
 * arguments, and the response fills the spinner. Choosing a spinner entry, or pressing submit,
 * requests attendance for the current userId and formattedDate, and each response rebuilds the
 * recycler adapter. The click handler, the spinner listener and both response callbacks read and
 * overwrite the shared fields userId, formattedDate, mList and userName.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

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
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evrito.fiber.parameter.Adapter.AttendanceItemAdapter;
import com.evrito.fiber.parameter.Interface.AdapterListner;
import com.evrito.fiber.parameter.Model.BeanAttendance;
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

public class UsersAttendanceRecordsFragment extends Fragment implements View.OnClickListener ,AdapterListner{

    /**
     * layoutManager is a plain View, the container of the spinner, not a RecyclerView layout
     * manager; it is made visible here and again in getManager.
     */
    View view,layoutManager;
    Context mContext;
    TextView tvAddEmpAttendance,tvMonth,tvUserName,tvExport;
    Spinner spinManager;
    RecyclerView recyclerView;
    public ArrayList< BeanAttendance> mList = new ArrayList<>();
    AttendanceItemAdapter adapter;
    ArrayList<String> monthList;
    Toolbar toolbar;
    Button btnSubmit;
    /**
     * Index 0 holds a blank placeholder so positions in this list line up with the spinner entries
     * built in getManager.
     */
    public ArrayList<BeanEmployee> managerList=new ArrayList<>();
    /**
     * userId starts as the logged-in user's stored id and is later overwritten by the spinner
     * selection; formattedDate is day, month name and year joined by hyphens.
     */
    String userId="", userRole = "", userTitle = "", formattedDate = "",userName="";


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attandencelist, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        tvAddEmpAttendance=toolbar.findViewById(R.id.tvAdd);
        tvMonth=view.findViewById(R.id.tvMonth);
        layoutManager=view.findViewById(R.id.layoutManager);
        spinManager=view.findViewById(R.id.spinManager);
        tvExport=view.findViewById(R.id.tvExport);
        tvUserName=view.findViewById(R.id.tvUserName);
        layoutManager.setVisibility(View.VISIBLE);
        btnSubmit=view.findViewById(R.id.btnSubmit);
        recyclerView=view.findViewById(R.id.recyclerView);
        mContext=getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setVisibility(View.GONE);
        tvMonth.setOnClickListener(this);
        tvExport.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
        // monthList must be loaded before getMonth runs a few lines below, because getMonth looks
        // names up in it.
        monthList = UtilityMethod.getMonthList();
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH is zero-based, so for March month is 2 and getMonth returns monthList
        // entry 2.
        String monthstr = getMonth(month);
        // Defaulting to today lets Submit work without opening the date picker.
        formattedDate = UtilityMethod.checkDigit(day) + "-" + monthstr + "-" + year;
        tvMonth.setText(monthstr +"-"+ year);
        userId=StorePrefs.getDefaults("id",mContext);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            userTitle = bundle.getString("title");
            userRole = bundle.getString("role");
        }
        mList = new ArrayList<>();
        // userName stays empty until an attendance response sets it, so the header starts blank.
        userName="";
        System.out.println("userRole>>>>"+userRole);
        initRecyclerView();
        getManager(userId);
        return view;
    }


    /**
     * Builds a new adapter over the current mList each time; getAttendance replaces mList with a
     * new list, so rebuilding the adapter is how fresh results reach the screen. It also refreshes
     * the header with the latest userName.
     */
    private void initRecyclerView() {
        adapter = new AttendanceItemAdapter(mContext, mList,this);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(adapter);
        tvUserName.setText(userName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvMonth:
                getDate("StartDate");
                break;
            case R.id.btnSubmit:
                // userId is empty while the spinner placeholder is selected.
                if (userId.length()==0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");
                } else {
                    getAttendance();
                }
                break;

            case R.id.tvExport:
                if (userId.length()==0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");
                } else if (mList.size()==0) {
                    UtilityMethod.showAlertBox(mContext, "No Records found");
                } else {
                    // The export URL reuses the same userId and formattedDate that the on-screen
                    // list was fetched with, unless either changed after the fetch.
                    String url = AppConstant.getAttendance_excelAPI + "user_id=" + userId + "&from_date=" + formattedDate;
                    UtilityMethod.downloadFile(mContext, url, "Attendance");
                }
                break;

            default:
                break;

        }
    }


    /**
     * Shows a picker seeded with today; choosing a date only updates formattedDate and the label,
     * and nothing is fetched until Submit or a spinner change.
     */
    public void getDate(String type) {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog datePickerDialog = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                String monthstr = "";
                // Same lookup as getMonth; the picker month is zero-based, and monthstr stays
                // empty if it has no entry in monthList.
                for (int i = 0; i < monthList.size(); i++) {
                    if (month == i) {
                        monthstr = monthList.get(i);
                    }
                }
                String dateNew = UtilityMethod.checkDigit(dayOfMonth);
                formattedDate = dateNew + "-" + monthstr + "-" + year;

                tvMonth.setText(monthstr +"-"+ year);

            }
        }, year, month, day);
        // Caps the picker at the current moment so future dates cannot be chosen.
        datePickerDialog.getDatePicker().setMaxDate(new Date().getTime());
        datePickerDialog.show();
    }


    /**
     * Linear scan by index; returns an empty string when month is outside the list's range.
     */
    public String getMonth(int month) {
        String value = "";
        for (int i = 0; i < monthList.size(); i++) {
            if (month == i) {
                value = monthList.get(i);
            }
        }
        System.out.println("Month>>>"+value);
        return value;
    }

    @Override
    public void onAdapterClick(int pos) {
        // Opens the single-day view for the tapped row's date, passing the current userId and the
        // userName taken from the last fetched record.
        Fragment nextFragment = new SingleDayAttendanceFragment();
        Bundle bundle = new Bundle();
        bundle.putString("user_id", userId);
        bundle.putString("date", adapter.albumList.get(pos).getDates());
        bundle.putString("username", userName);
        nextFragment.setArguments(bundle);
        UtilityMethod.goNextFragmentWithBackStackAdd(mContext, nextFragment);
    }

    private void initSpinManager(List<String> managerItem) {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext, R.layout.spin_row_item, managerItem);

        dataAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinManager.setAdapter(dataAdapter);
        spinManager.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {
                // position 0 is the "Select ..." placeholder
                if (position>0) {
                    // managerList and the spinner items were filled in the same order, so position
                    // maps to the same employee; a selection triggers a fetch at once.
                    userId=managerList.get(position).getId();
                    getAttendance();
                }else{
                    // Setting the adapter makes the spinner select position 0, so once the list
                    // loads userId is cleared and Submit and Export ask for a user until one is
                    // chosen.
                    userId="";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /**
     * Builds two parallel lists, the employee beans and their display names, both starting with a
     * placeholder entry.
     */
    private void getManager(String userId) {
        layoutManager.setVisibility(View.VISIBLE);
        managerList = new ArrayList<BeanEmployee>();
        List<String> managerItem = new ArrayList<>();
        managerList.add(new BeanEmployee("", "","","","","",""));
        managerItem.add("Select "+userTitle);
        WebServiceCaller serviceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode=jsonObject.getString("status");
                    if (responseCode.equalsIgnoreCase("success")) {
                        JSONArray dataArray=jsonObject.getJSONArray("data");
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject obj=dataArray.getJSONObject(i);
                            managerList.add(new BeanEmployee(obj.getString("id"), obj.getString("name"),"","","","",""));
                            managerItem.add(obj.getString("name"));
                        }

                    }
                    // Runs even when status is not success, leaving a spinner with only the
                    // placeholder; a parse exception is printed and the spinner is not set.
                    initSpinManager(managerItem);

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        serviceCaller.addNameValuePair("user_id", userId);
        serviceCaller.addNameValuePair("role_id", userRole);
        serviceCaller.execute(AppConstant.userListAPI);

    }

    private void getAttendance() {
        // A new list is assigned before the request, so until the response arrives the adapter
        // still points at the old list.
        mList = new ArrayList<>();
        WebServiceCaller serviceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String responseCode=jsonObject.getString("status");
                    if (responseCode.equalsIgnoreCase("success")) {
                        JSONArray dataArray=jsonObject.getJSONArray("data");
                        // The image base path from the response is stored in a static field shared
                        // with other code.
                        AppConstant.BaseImageUrl=jsonObject.getString("path");
                        for(int i=0;i<dataArray.length();i++){
                            JSONObject obj=dataArray.getJSONObject(i);
                            // Overwritten for each record, so userName ends as the last record's
                            // name and stays unchanged when data is empty.
                            userName=obj.getString("name");
                            String atn=obj.getString("status");
                            String atnStatus;
                            // Status "1" becomes a green "P"; any other value becomes a red "A".
                            if(atn.equals("1")){
                                atnStatus= UtilityMethod.getColoredSpanned("P", "#2CBF7B");
                            }else{
                                atnStatus= UtilityMethod.getColoredSpanned("A", "#FF0000");
                            }
                            mList.add(new BeanAttendance(obj.getString("id"), userName, obj.getString("image"),atnStatus,obj.getString("address"),obj.getString("dates")));
                        }

                    }
                    // Runs after a non-success status too, so the screen then shows an empty list.
                    initRecyclerView();

                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        };

        // Attendance is requested for the selected user and the date last chosen, defaulting to
        // today.
        serviceCaller.addNameValuePair("user_id", userId);
        serviceCaller.addNameValuePair("date", formattedDate);
        serviceCaller.execute(AppConstant.getUserAttendanceAPI);

    }

}
