/*
 * Shows one user's attendance for a single date as a table built at runtime from a server
 * response, and lets the user export it or open the image in a row. onCreateView reads user_id,
 * date and username from the arguments, then getMonthlyAttendance posts them to the single-day
 * API. The parsed JSON object goes to showTableLayout, which adds one TableRow per key and records
 * listSize. Export in onClick depends on listSize, so it reports no records until a response has
 * been rendered. Tapping the last cell of a data row opens dialogImageView with that cell's text
 * as the image URL.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.TouchImageView;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SingleDayAttendanceFragment extends Fragment implements View.OnClickListener {
    /**
     * Root view kept as a field so that showTableLayout can look the table up again when the
     * asynchronous response arrives.
     */
    View view;
    TextView tvUserName;
    TableLayout tableAttendance;
    Button btnSubmit;
    View layoutMonth;
    Context mContext;
    /**
     * These default to empty strings, so when no arguments bundle is given the export checks in
     * onClick see length 0.
     */
    String userId = "", formattedDate = "", userName = "";
    TextView tvExport;
    /**
     * Number of keys in the last rendered response, header row included. It stays 0 until
     * showTableLayout runs, so an early export tap reports "No Records found".
     */
    int listSize = 0;
    Toolbar toolbar;
    View layoutManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated layout also carries a month section and a manager section, and both are
        // hidden just below because this single-day screen uses neither.
        view = inflater.inflate(R.layout.fragment_group_attandencelist, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        layoutMonth = view.findViewById(R.id.layoutMonth);
        layoutManager = view.findViewById(R.id.layoutManager);
        layoutManager.setVisibility(View.GONE);
        layoutMonth.setVisibility(View.GONE);
        tvExport = view.findViewById(R.id.tvExport);
        tvExport.setOnClickListener(this);
        tvUserName = view.findViewById(R.id.tvUserName);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        tableAttendance = view.findViewById(R.id.tableAttendance);
        mContext = getActivity();
        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle("Single Day Attendance");
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Without arguments, userId and formattedDate stay empty. The request below is still sent
        // with empty values, and export then stops at "Please Select User".
        Bundle mBundle = getArguments();
        userName = "";
        if (mBundle != null){

            userId = mBundle.getString("user_id");
            formattedDate = mBundle.getString("date");
            userName = mBundle.getString("username");
        }

        tvUserName.setText(userName);

        System.out.println("userRole==>>>>" + userId);
        System.out.println("formattedDate==>>>>" + formattedDate);

        // A request starts on every view creation, and the table is filled later from
        // handleResponse rather than before this method returns.
        getMonthlyAttendance();

        return view;

    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvExport:

                // The checks run in the order user, date, records, so only the first missing item
                // is reported to the user.
                if (userId.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select User");
                    return;
                } else if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select  Date");
                    return;
                } else if (listSize == 0) {
                    UtilityMethod.showAlertBox(mContext, "No Records found");
                    return;
                }

                // The query string is built by plain concatenation. For example, userId "7" gives
                // base + "user_id=7&from_date=" + the date string, unchanged. The server-side
                // parameter here is from_date, while the fetch request sends it as date.
                String link = AppConstant.getAttendance_excelAPI + "user_id=" + userId + "&from_date=" + formattedDate;

                UtilityMethod.downloadFile(mContext, link, "Attendance");

                break;
            default:
                break;
        }
    }


    private void getMonthlyAttendance() {
        // The overridden handleResponse is the callback for the finished request. Any exception
        // from parsing or from building the table is printed and swallowed, so the screen keeps
        // whatever rows were already added.
        WebServiceCaller mWebServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject monthlyAttendance = new JSONObject(response);

                    showTableLayout(monthlyAttendance);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        };
        mWebServiceCaller.addNameValuePair("user_id", userId);
        mWebServiceCaller.addNameValuePair("date", formattedDate);
        mWebServiceCaller.execute(AppConstant.getSingleDayAttendanceAPI);

    }


    public void showTableLayout(JSONObject monthlyAttendance) {

        tvUserName.setVisibility(View.VISIBLE);
        tvUserName.setText(userName);

        // Existing rows are never removed, so each call appends its rows below any rows already in
        // the table.
        tableAttendance.invalidate();
        tableAttendance = view.findViewById(R.id.tableAttendance);
        String key;
        JSONArray row;
        try {
            // listSize counts every key, including the one used as the header. A response holding
            // only a header key therefore gives 1, and export is allowed.
            listSize = monthlyAttendance.length();
            int rows = monthlyAttendance.length();
            // The loop runs once per key. Whichever key the iterator yields first (i == 0) is
            // styled as the header row.
            Iterator<String> iterator = monthlyAttendance.keys();  // retrieve the iterator
            for (int i = 0; i < rows; i++) {
                key = iterator.next();
                // Every value must be a JSONArray. Any other value throws a JSONException, which
                // ends the loop, while rows added before it stay in the table.
                row = monthlyAttendance.getJSONArray(key);

                int columns = row.length();
                final TableRow tableRow = new TableRow(mContext);

                tableRow.setId(25);
                tableRow.setMinimumHeight(50);
                tableRow.setLayoutParams(new TableLayout.LayoutParams(
                        TableLayout.LayoutParams.MATCH_PARENT,
                        TableLayout.LayoutParams.WRAP_CONTENT));
                for (int j = 0; j < columns; j++) {
                    TextView tv = new TextView(mContext);
                    tv.setTextSize(15);
                    tv.setTextColor(Color.BLACK);

                    tv.setGravity(Gravity.CENTER);
                    tv.setPadding(10, 10, 10, 10);
                    tv.setMinimumHeight(50);


                    // the first row is the header
                    if (i == 0 && j < columns) {
                        tv.setTextSize(17);
                        tableRow.setPadding(10, 10, 10, 10);
                        tv.setText("  " + row.getString(j) + " ");

                        tv.setTextColor(Color.WHITE);
                        tableRow.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));
                        tv.setBackgroundColor(mContext.getResources().getColor(R.color.colorPrimary));


                    } else {
                        tv.setBackground(mContext.getResources().getDrawable(R.drawable.layout_border_table));
                        tv.setText(Html.fromHtml("  " + row.getString(j) + " "));
                    }
                    // the last column of a data row holds the image url
                    if (i > 0 && j == columns - 1) {
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String url = tv.getText().toString();
                                if (url.length() > 15) {
                                    dialogImageView("Image", url.replace(" ", ""));
                                }


                            }
                        });
                    }
                    tableRow.addView(tv);


                }


                // Row taps do nothing. Only the last cell's own listener reacts to a click.
                tableRow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

                tableAttendance.addView(tableRow);


            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }

    }


    private void dialogImageView(String title, String image) {

        // setLayout with MATCH_PARENT makes the dialog window fill the screen so the zoomable
        // image has room.
        final Dialog dialog = new Dialog(mContext, android.R.style.Theme_DeviceDefault_Light_Dialog_Alert);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        dialog.setContentView(R.layout.dialog_imageview);
        TextView tvTitle = dialog.findViewById(R.id.tvTitle);
        Button btnClose = dialog.findViewById(R.id.btnClose);
        TouchImageView imgView = dialog.findViewById(R.id.imgView);

        RequestOptions requestOptions = new RequestOptions()
                .placeholder(R.color.colorBg)
                .centerCrop();

        // While the image loads, a preloader thumbnail is shown, and ic_logo replaces it if the
        // load fails. The same placeholder and centerCrop options apply to both the thumbnail and
        // the main image.
        Glide.with(mContext)                             //passing context
                .load(image)                 //passing your url to load image.
                .thumbnail(Glide.with(mContext).load(R.drawable.preloader).apply(requestOptions))
                .error(R.drawable.ic_logo)//in case of any glide exception or not able to download then this image will appear
                .apply(requestOptions)
                .into(imgView);

        tvTitle.setText(title);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The Glide request has already started by this point. The dialog appears only for a
        // non-empty string; otherwise a toast is shown and the dialog is never displayed.
        if (image.length() > 0) {
            dialog.show();
        } else {
            UtilityMethod.showToast(mContext, " Image file not available.");
        }

    }
}
