/*
 * Collects a route work report (date, route, photo, title, length and description) and posts it,
 * with the device's location, as a multipart request. When the view is created it checks that
 * location is available, takes a GPS fix and reverse-geocodes it into lat, lng and address, and
 * fetches the user's routes to fill the spinner. The date picker, the spinner listener and the
 * image picker result each write one shared String field. The submit button checks those fields in
 * order and only then calls addWorkReport, which reads them all. Camera and storage permissions
 * are requested through Dexter before the image picker is launched, and a dialog leads to app
 * settings if either is permanently denied.
 */
package com.evrito.fiber.parameter.Fragment.RouteReport;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Activity.ImagePickerAcitvity;
import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Model.BeanRoute;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.GPSTracker;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddRouteReportFragment extends Fragment {
    View view;
    Context mContext;
    Spinner spinRoute;
    TextView tvDate, tvUploadImage;
    EditText ediTitle, ediLength, ediDescription;
    Toolbar toolbar;
    Button btnSubmit;
    boolean boolean_permission = false;
    String strfrom = "";
    String userId = "";
    String exp_name = "";
    String route_id = "";
    String title = "";
    String length = "";
    String filePaths = "";
    String formattedDate = "";
    String desc = "";
    String address = "";
    /**
     * Sent as they stand with every report; they stay "0.0" until proceedAfterPermission gets a
     * fix.
     */
    String lat = "0.0", lng = "0.0";
    /**
     * Parallel lists: routeItem.get(i) is the spinner label for routeList.get(i). Index 0 is a
     * placeholder whose route id is empty, so a spinner position can be used directly as a
     * routeList index.
     */
    List<BeanRoute> routeList = new ArrayList<>();
    List<String> routeItem = new ArrayList<>();
    private int mYear = 0;
    private int mMonth = 0;
    private int mDay = 0;
    Uri uri;
    GPSTracker gps;
    GPSTracker gpsTracker;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_work_report, container, false);
        mContext = getActivity();
        // The preference stored under "id" is sent as user_id by both the route fetch and the
        // report upload.
        userId = StorePrefs.getDefaults("id", mContext);
        toolbar = view.findViewById(R.id.toolbar);
        tvDate = view.findViewById(R.id.tvDate);
        spinRoute = view.findViewById(R.id.spinRoute);
        tvUploadImage = view.findViewById(R.id.tvUploadImage);
        ediDescription = view.findViewById(R.id.ediDescription);
        ediTitle = view.findViewById(R.id.ediTitle);
        ediLength = view.findViewById(R.id.ediLength);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.addRouteReport));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mDrawer.openDrawer(GravityCompat.START);
            }
        });

        // Taking the location fix while the view is being built means lat, lng and address are
        // usually filled before the user can submit.
        getPermissions();
        tvDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDate();

            }
        });

        getRoute();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                title = ediTitle.getText().toString().trim();
                length = ediLength.getText().toString().trim();
                desc = ediDescription.getText().toString().trim();
                // The checks run top to bottom, and only the first failing field raises an alert.
                // Date, route and photo come from earlier picker and spinner callbacks, not from
                // the text boxes.
                if (formattedDate.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select date");
                } else if (route_id.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Rout");
                } else if (filePaths.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please upload work photo");
                } else if (title.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Enter Work Title");
                } else if (length.length() == 0 || length.startsWith("0") || length.startsWith("00")) {
                    UtilityMethod.showAlertBox(mContext, "Please Enter Length");
                } else if (desc.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Enter Description");
                } else {
                    ediLength.clearFocus();
                    ediDescription.clearFocus();
                    addWorkReport();
                }
            }
        });

        tvUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                /**Dexter ======Required Permissions*/
                Dexter.withActivity((Activity) mContext)
                        .withPermissions(
                                Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // These two checks are independent. A partial grant in which one
                                // permission is permanently denied opens the settings dialog
                                // without launching the camera.
                                if (report.areAllPermissionsGranted()) {
                                    strfrom = "selfie";
                                    launchCameraIntent();
                                }
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Continues the request so the system prompt appears again, with
                                // no extra explanation shown first.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });

        return view;
    }

    private void getPermissions() {
        gpsTracker = new GPSTracker(mContext);

        // ask the user to enable location if it is not available
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
        } else {
            proceedAfterPermission();
        }


    }

    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        builder.setPositiveButton(getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openSettings();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.show();
    }


    // navigating user to app settings
    private void openSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
        intent.setData(uri);
        // Uses request code 100, the same code as the image picker. onActivityResult handles the
        // image only when the returned data is non-null.
        startActivityForResult(intent, 100);
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(mContext, ImagePickerAcitvity.class);
        // Asks the picker for option 0 with a locked 1:1 crop and a bitmap capped at 720 by 1280.
        // The chosen image comes back as the "path" extra in onActivityResult.
        intent.putExtra("image_picker_option", 0);
        // setting aspect ratio
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        // setting maximum bitmap width and height
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 720);
        intent.putExtra("max_height", 1280);
        startActivityForResult(intent, 100);
    }

    private void getRoute() {

        // Both lists are rebuilt on each call, so a repeated fetch does not add routes twice. The
        // placeholder is added first to keep spinner positions aligned with routeList.
        routeList = new ArrayList<>();
        routeItem = new ArrayList<>();
        routeItem.add("Select Route");
        routeList.add(new BeanRoute("", "", "Select Route"));
        WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Please wait...", false) {
            @Override
            public void handleResponse(String response) throws JSONException {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    String status = jsonObject.getString("status");
                    if (status.equalsIgnoreCase("success")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject j = jsonArray.getJSONObject(i);
                            // The server's route id fills both of the first two BeanRoute
                            // arguments, and route_name is used both in the bean and as the
                            // spinner label.
                            routeList.add(new BeanRoute(j.getString("id"), j.getString("id"), j.getString("route_name")));
                            routeItem.add(j.getString("route_name"));
                        }
                    }
                    // Runs after a non-success status too, leaving only the placeholder to choose.
                    // A parse exception skips it, so the spinner gets no adapter.
                    initRouteSpin();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        webServiceCaller.addNameValuePair("user_id", userId);
        webServiceCaller.execute(AppConstant.getRouteAPI);
    }


    private void addWorkReport() {

        // With no network only a toast is shown and nothing is sent.
        boolean isConnected = UtilityMethod.isNetworkAvaliable(mContext);
        if (isConnected) {

            WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Processing...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        if (jObj.getString("status").equalsIgnoreCase("success")) {

                            // After a successful upload the inputs and the date, photo and title
                            // fields are cleared, so the next report must pick these again.
                            UtilityMethod.showToast(mContext, jObj.getString("user_status_message"));
                            ediTitle.setText("");
                            ediLength.setText("");
                            tvDate.setText("");
                            tvUploadImage.setText("");
                            ediDescription.setText("");
                            // Moving back to the placeholder lets the spinner listener reset
                            // route_id to empty.
                            spinRoute.setSelection(0);
                            filePaths = "";
                            title = "";
                            formattedDate = "";

                        } else {
                            UtilityMethod.showToast(mContext, jObj.getString("user_status_message"));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            System.out.println("userId==" + userId);
            System.out.println("formattedDate==" + formattedDate);
            System.out.println("exp_name==" + exp_name);
            System.out.println("route_id==" + route_id);
            System.out.println("length==" + length);
            System.out.println("userId==" + userId);
            System.out.println("descs==" + desc);
            System.out.println("address==" + address);

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // The charset is set to UTF-8 so non-ASCII text in the title, description or address
            // is encoded consistently.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName("utf-8"));
            builder.addTextBody("user_id", userId);
            builder.addTextBody("date", formattedDate);
            builder.addTextBody("route_id", route_id);
            builder.addTextBody("title", title);
            builder.addTextBody("length", length);
            builder.addTextBody("description", desc);
            builder.addTextBody("address", address);
            // If no fix or geocode succeeded, these are sent as "0.0" and the address as an empty
            // string.
            builder.addTextBody("lat", lat);
            builder.addTextBody("lng", lng);
            // Sends the picked file as the image part when a path is set. The submit checks make
            // sure a path exists whenever this runs from the button.
            if (filePaths.length() > 0) {
                System.out.println("filePaths==" + filePaths);
                File imageFile = new File(filePaths);
                builder.addPart("image", new FileBody(imageFile));
            } else {
                builder.addTextBody("image", "");
            }

            webServiceCaller.addEntity(builder.build());
            webServiceCaller.execute(AppConstant.addRouteReportAPI);
        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }

    public void getDate() {
        // Process to get Current Date
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);

        // Launch Date Picker Dialog
        DatePickerDialog dpd = new DatePickerDialog(mContext,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {

                        String month = "";
                        // monthOfYear is 0-based, so it matches the list index directly; 2 selects
                        // the third entry. If the list has no such index, month stays empty.
                        ArrayList<String> arrMonth = UtilityMethod.getMonthList();
                        for (int m = 0; m < arrMonth.size(); m++) {
                            if (monthOfYear == m) {
                                month = arrMonth.get(m);
                            }
                        }
                        System.out.println("Month==>>" + month);
                        String currentDates = UtilityMethod.checkDigit(dayOfMonth);
                        tvDate.setText(currentDates + "-" + month + "-" + year);
                        // The same day-month-year string is shown in tvDate and sent as the date
                        // field.
                        formattedDate = currentDates + "-" + month + "-" + year;

                    }
                }, mYear, mMonth, mDay);
        // Caps the picker at the current moment, so future days cannot be chosen.
        dpd.getDatePicker().setMaxDate(new Date().getTime());
        dpd.show();
    }

    /**
     * Called only after the route fetch has filled routeItem. It binds the labels and sets the
     * listener that turns a selection into route_id.
     */
    private void initRouteSpin() {
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(mContext,
                android.R.layout.simple_spinner_item, routeItem);
        // Drop down layout style
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_list_item_1);
        // attaching data adapter to spinner
        spinRoute.setAdapter(dataAdapter);
        spinRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                // Position 0 is the placeholder, so route_id becomes empty and the submit check
                // reports a missing route.
                if (position > 0) {
                    route_id = routeList.get(position).getRouteId();
                } else {
                    route_id = "";
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        System.out.println("PermissionsResult===requestCode>>>" + requestCode);
        switch (requestCode) {
            case AppConstant.PERMISSION_CALLBACK_CONSTANT:
                // Ends true only when every entry is granted. An empty grantResults array, as
                // after an interrupted request, leaves it false and shows the failure toast.
                boolean allgranted = false;

                for (int i = 0; i < grantResults.length; i++) {

                    if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                        allgranted = true;
                    } else {
                        allgranted = false;
                        break;
                    }
                }

                if (allgranted) {
                    boolean_permission = true;
                    proceedAfterPermission();

                } else {
                    UtilityMethod.showToast(mContext, "Unable to get Permission");
                }

                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // REQUEST_PERMISSION_SETTING re-reads the location only if the first entry of
        // UtilityMethod.PERMISSIONS is granted by now.
        if (ActivityCompat.checkSelfPermission(mContext, UtilityMethod.PERMISSIONS[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == AppConstant.REQUEST_PERMISSION_SETTING) {
                boolean_permission = true;

                proceedAfterPermission();

            }

        }

        // The picker returns a Uri under "path". Its getPath() value becomes filePaths, which
        // addWorkReport later opens as a File.
        if (requestCode == 100 && data != null) {
            uri = data.getParcelableExtra("path");
            if (uri != null) {
                filePaths = uri.getPath();
                tvUploadImage.setText("Image Uploaded Successfully");
            }
        }
    }

    /**
     * Sets boolean_permission and takes a fresh GPSTracker fix; runs when the view is created with
     * location on, and again after the results of PERMISSION_CALLBACK_CONSTANT or
     * REQUEST_PERMISSION_SETTING.
     */
    private void proceedAfterPermission() {
        boolean_permission = true;
        // A new tracker is created on every call, so each permission or settings result takes a
        // fresh fix.
        gps = new GPSTracker(mContext);
        // check if GPS enabled
        if (gps.canGetLocation()) {
            double latitude = gps.getLatitude();
            double longitude = gps.getLongitude();
            lat = String.valueOf(gps.getLatitude());
            lng = String.valueOf(gps.getLongitude());
            System.out.println("Location======>>>" + latitude + "," + longitude);
            Geocoder geocoder;
            List<Address> addresses;
            geocoder = new Geocoder(mContext, Locale.getDefault());
            try {
                // Asks for at most one address. An empty result makes get(0) throw, and the catch
                // keeps the previous address, which is empty unless an earlier lookup worked.
                addresses = geocoder.getFromLocation(latitude, longitude, 1);
                address = addresses.get(0).getAddressLine(0);
                System.out.println("address>>" + address);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gpsTracker.showSettingsAlert();
        }
    }
}
