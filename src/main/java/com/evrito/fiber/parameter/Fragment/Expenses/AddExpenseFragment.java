/*
 * Collects one expense entry and posts it, with up to two photos, as a multipart request. The
 * expense types and routes are read once from the local DatabaseHandler tables into two spinners.
 * The spinner listeners keep exp_id, reqrd_bill and route_id in step with the selection. The two
 * upload labels ask for camera and storage permission, open ImagePickerAcitvity, and store the
 * returned file path under the slot named in strfrom. Location and address are read once when the
 * view is built. Submit checks the fields in a fixed order and calls addExpense only when all
 * pass. A success response resets the form.
 */
package com.evrito.fiber.parameter.Fragment.Expenses;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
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

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Activity.ImagePickerAcitvity;
import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Database.DatabaseHandler;
import com.evrito.fiber.parameter.Model.BeanExpenseTypeList;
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
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for filing an expense: type and route from the local tables, amount, description, a bill
 * photo (required when the type's reqrd_bill is "1"), another photo and the device location,
 * posted as a multipart request.
 */
public class AddExpenseFragment extends Fragment {
    View view;
    Context mContext;
    Toolbar toolbar;
    Spinner spinExpenseType, spinRoute;
    EditText ediAmount, ediDescription;
    TextView tvUploadBill, tvUploadImage, tvAddress;
    Button btnSubmit;
    /**
     * Which photo slot the next picker result fills: "bill", or any other value for the other
     * photo. It is set only after permission is granted.
     */
    String strfrom = "";
    String userId = "";
    /**
     * exp_id, reqrd_bill and route_id are empty while a spinner is on its placeholder. Submit
     * treats an empty id as "nothing chosen".
     */
    String exp_id = "";
    String reqrd_bill = "";
    String route_id = "";
    String amount = "";
    String desc = "";
    /**
     * Local file paths from the picker. An empty path means that photo is not sent.
     */
    String billPath = "";
    String imagePath = "";
    String address = "";
    /**
     * These stay "0.0" when GPSTracker has no location, and that value is what gets posted.
     */
    String lat = "0.0", lng = "0.0";
    List<BeanExpenseTypeList> expenseTypeList = new ArrayList<>();
    List<BeanRoute> routeList = new ArrayList<>();
    GPSTracker gps;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_expense, container, false);
        mContext = getActivity();
        // Stored id of the signed-in user, sent as user_id.
        userId = StorePrefs.getDefaults("id", mContext);
        toolbar = view.findViewById(R.id.toolbar);
        spinExpenseType = view.findViewById(R.id.spinExpenseType);
        spinRoute = view.findViewById(R.id.spinRoute);
        ediAmount = view.findViewById(R.id.ediAmount);
        ediDescription = view.findViewById(R.id.ediDescription);
        tvUploadBill = view.findViewById(R.id.tvUploadBill);
        tvUploadImage = view.findViewById(R.id.tvUploadImage);
        tvAddress = view.findViewById(R.id.tvAddress);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        toolbar.setNavigationIcon(R.drawable.ic_nav_drawer);
        toolbar.setTitle(mContext.getResources().getString(R.string.addExpense));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainActivity.mDrawer.openDrawer(GravityCompat.START);
            }
        });

        // Location is read before the spinners are filled, and only here. A later submit posts
        // these same values.
        getLocation();
        initSpinners();

        tvUploadBill.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission("bill");
            }
        });
        tvUploadImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkCameraPermission("image");
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Amount and description are read at submit time, so edits made after a failed
                // check are picked up.
                amount = ediAmount.getText().toString().trim();
                desc = ediDescription.getText().toString().trim();
                // Checks run in this order and stop at the first failure, which shows a single
                // alert. Type comes first, then route, amount, bill photo and description.
                if (exp_id.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Expense Type");
                } else if (route_id.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Select Route");
                } else if (amount.length() == 0 || amount.startsWith("0")) {
                    UtilityMethod.showAlertBox(mContext, "Please Enter Amount");
                } else if (reqrd_bill.equals("1") && billPath.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please upload bill photo");
                } else if (desc.length() == 0) {
                    UtilityMethod.showAlertBox(mContext, "Please Enter Description");
                } else {
                    // Focus is dropped from both fields before posting.
                    ediAmount.clearFocus();
                    ediDescription.clearFocus();
                    addExpense();
                }
            }
        });
        return view;
    }

    private void initSpinners() {
        // Both tables keep their "Select ..." placeholder at index 0, so a spinner position
        // indexes its list directly and position 0 means nothing is chosen.
        DatabaseHandler db = new DatabaseHandler(mContext);
        // Both lists come straight from the local tables. The item names below are added in the
        // same order, so adapter positions match list indexes.
        expenseTypeList = db.getExpenseTypeList();
        routeList = db.getRouteList();
        List<String> typeItem = new ArrayList<>();
        for (BeanExpenseTypeList type : expenseTypeList) typeItem.add(type.getExp_name());
        List<String> routeItem = new ArrayList<>();
        for (BeanRoute route : routeList) routeItem.add(route.getRouteName());

        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(mContext, R.layout.spin_row_item, typeItem);
        typeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinExpenseType.setAdapter(typeAdapter);
        spinExpenseType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 clears both values. With no type chosen, reqrd_bill is then "" and no
                // bill is demanded.
                exp_id = position > 0 ? expenseTypeList.get(position).getId() : "";
                reqrd_bill = position > 0 ? expenseTypeList.get(position).getReqrd_bill() : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        ArrayAdapter<String> routeAdapter = new ArrayAdapter<>(mContext, R.layout.spin_row_item, routeItem);
        routeAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
        spinRoute.setAdapter(routeAdapter);
        spinRoute.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the route id of the chosen row, or "" for the placeholder.
                route_id = position > 0 ? routeList.get(position).getRouteId() : "";
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Asks for camera and storage permission together. Only when all are granted does it record
     * the slot in strfrom and open the picker. If any is refused, nothing happens.
     */
    private void checkCameraPermission(final String from) {
        Dexter.withActivity((Activity) mContext)
                .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .withListener(new MultiplePermissionsListener() {
                    @Override
                    public void onPermissionsChecked(MultiplePermissionsReport report) {
                        if (report.areAllPermissionsGranted()) {
                            strfrom = from;
                            launchCameraIntent();
                        }
                    }

                    @Override
                    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                        // The rationale case shows nothing of its own and just lets the system
                        // prompt continue.
                        token.continuePermissionRequest();
                    }
                }).check();
    }

    /**
     * Opens the in-app picker with option 0 and a locked 1:1 crop. The bitmap is capped at 720 by
     * 1280. Request code 100 is what onActivityResult matches on.
     */
    private void launchCameraIntent() {
        Intent intent = new Intent(mContext, ImagePickerAcitvity.class);
        intent.putExtra("image_picker_option", 0);
        intent.putExtra("lock_aspect_ratio", true);
        intent.putExtra("aspect_ratio_x", 1);
        intent.putExtra("aspect_ratio_Y", 1);
        intent.putExtra("set_bitmap_max_width_height", true);
        intent.putExtra("max_width", 720);
        intent.putExtra("max_height", 1280);
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result is used whenever the picker returned data holding a "path" Uri. resultCode is
        // not checked.
        if (requestCode == 100 && data != null) {
            Uri uri = data.getParcelableExtra("path");
            if (uri != null) {
                // Any slot other than "bill" fills imagePath. Example: tapping the bill label and
                // then the image label before the first result returns sends that result to
                // imagePath.
                if (strfrom.equals("bill")) {
                    // The Uri path is kept as a plain file path, because addExpense later opens it
                    // with new File.
                    billPath = uri.getPath();
                    tvUploadBill.setText("Bill Uploaded Successfully");
                } else {
                    imagePath = uri.getPath();
                    tvUploadImage.setText("Image Uploaded Successfully");
                }
            }
        }
    }

    /**
     * If there is no network, only a toast is shown and the form is left as it is. Otherwise the
     * text fields and any chosen photos go in one multipart body to addExpenseAPI.
     */
    private void addExpense() {
        if (UtilityMethod.isNetworkAvaliable(mContext)) {
            WebServiceCaller webServiceCaller = new WebServiceCaller(1, mContext, "Processing...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject jObj = new JSONObject(response);
                        // The server's user_status_message is toasted whatever the status. The
                        // form is reset only on "success".
                        UtilityMethod.showToast(mContext, jObj.getString("user_status_message"));
                        if (jObj.getString("status").equalsIgnoreCase("success")) {
                            ediAmount.setText("");
                            ediDescription.setText("");
                            tvUploadBill.setText("Upload Bill Photo");
                            tvUploadImage.setText("Upload Other Photo");
                            // Moving both spinners back to position 0 lets their listeners clear
                            // exp_id, reqrd_bill and route_id as well.
                            spinExpenseType.setSelection(0);
                            spinRoute.setSelection(0);
                            // Clearing the paths keeps the next submission from re-sending the
                            // last photos.
                            billPath = "";
                            imagePath = "";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            // Browser-compatible mode with UTF-8 sets how the parts are encoded. The charset
            // matters for the description and the geocoded address.
            builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            builder.setCharset(Charset.forName("utf-8"));
            builder.addTextBody("user_id", userId);
            builder.addTextBody("exp_id", exp_id);
            builder.addTextBody("route_id", route_id);
            builder.addTextBody("amount", amount);
            builder.addTextBody("descs", desc);
            // address is empty when geocoding failed, and lat and lng are "0.0" when there was no
            // location. Both are sent as they are.
            builder.addTextBody("address", address);
            builder.addTextBody("lat", lat);
            builder.addTextBody("lng", lng);
            // exp_image carries the bill photo and self_image the other photo. Each part is added
            // only if a path was picked.
            if (billPath.length() > 0) {
                builder.addPart("exp_image", new FileBody(new File(billPath)));
            }
            if (imagePath.length() > 0) {
                builder.addPart("self_image", new FileBody(new File(imagePath)));
            }
            webServiceCaller.addEntity(builder.build());
            webServiceCaller.execute(AppConstant.addExpenseAPI);
        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }

    /**
     * Reads the location once, when the view is built, as AddRouteReportFragment does.
     */
    private void getLocation() {
        gps = new GPSTracker(mContext);
        if (gps.canGetLocation()) {
            // Coordinates are stored as strings because they are posted as text parts.
            lat = String.valueOf(gps.getLatitude());
            lng = String.valueOf(gps.getLongitude());
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                // Asks for at most one address for the current fix.
                List<Address> addresses = geocoder.getFromLocation(gps.getLatitude(), gps.getLongitude(), 1);
                // If the list is empty, get(0) throws into the catch below. The address then stays
                // empty and tvAddress keeps its text, while lat and lng keep the fix.
                address = addresses.get(0).getAddressLine(0);
                tvAddress.setText(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // With no location available, the tracker's settings prompt is shown and lat and lng
            // remain "0.0".
            gps.showSettingsAlert();
        }
    }
}
