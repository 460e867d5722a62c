/*
 * Lets a supervisor mark employees present, with one selfie and the device location. A checklist
 * of employees is loaded from the server, and changes come back through onAdapterClick, which
 * replaces mList. The photo comes from ImagePickerAcitvity as a file path. Submit reads the
 * location again, builds a comma-separated list of checked ids, checks GPS, then the selection,
 * then the photo, and posts them all as one multipart request. A success response leaves the
 * screen with a back press.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.evrito.fiber.parameter.Activity.ImagePickerAcitvity;
import com.evrito.fiber.parameter.Adapter.EmpAttendance_ItemAdapter;
import com.evrito.fiber.parameter.Interface.AttendanceListner;
import com.evrito.fiber.parameter.Model.BeanAttendanceItem;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A supervisor marks the checked employees present with one selfie and the device location.
 */
public class AddEmpAttendanceFragment extends Fragment implements AttendanceListner {

    View view;
    Toolbar toolbar;
    RecyclerView recyclerView;
    ImageView imgSelfie;
    TextView tvEdit, tvAddress;
    Button btnSubmit;
    Context mContext;
    GPSTracker gpsTracker;
    String userId = "";
    /**
     * Path of the saved selfie; it stays empty until a photo returns, and submit is refused while
     * it is empty.
     */
    String filePaths = "";
    /**
     * The address stays empty, and lat/lng stay "0.0", until a location fix succeeds; whatever
     * they hold is sent on submit.
     */
    String address = "";
    String lat = "0.0";
    String lng = "0.0";
    /**
     * Rows from the server, replaced on each load and on each adapter callback.
     */
    ArrayList<BeanAttendanceItem> mList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_add_emp_attendance, container, false);
        toolbar = view.findViewById(R.id.toolbar);
        recyclerView = view.findViewById(R.id.recyclerView);
        imgSelfie = view.findViewById(R.id.imgSelfie);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvAddress = view.findViewById(R.id.tvAddress);
        btnSubmit = view.findViewById(R.id.btnSubmit);
        mContext = getActivity();
        userId = StorePrefs.getDefaults("id", mContext);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(mContext.getResources().getString(R.string.emp_attendance));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));

        // Reading the location at creation shows the address before the user submits.
        getLocation();
        getEmployee();

        imgSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both permissions are requested together, and the picker opens only when all are
                // granted; a denial does nothing.
                Dexter.withActivity((Activity) mContext)
                        .withPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                if (report.areAllPermissionsGranted()) {
                                    Intent intent = new Intent(mContext, ImagePickerAcitvity.class);
                                    // Option 0 is the camera. The photo is cropped to 1:1 and then
                                    // kept within 720x1280, so the square result is at most
                                    // 720x720.
                                    intent.putExtra("image_picker_option", 0);
                                    intent.putExtra("lock_aspect_ratio", true);
                                    intent.putExtra("aspect_ratio_x", 1);
                                    intent.putExtra("aspect_ratio_Y", 1);
                                    intent.putExtra("set_bitmap_max_width_height", true);
                                    intent.putExtra("max_width", 720);
                                    intent.putExtra("max_height", 1280);
                                    // Started from the fragment, so the result comes to this
                                    // fragment's onActivityResult with request code 100.
                                    startActivityForResult(intent, 100);
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Asks for the permissions again without showing any rationale.
                                token.continuePermissionRequest();
                            }
                        }).check();
            }
        });

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reading the location again makes the submitted coordinates and address current.
                getLocation();
                String empIds = "";
                for (BeanAttendanceItem item : mList) {
                    if (item.getStatus().equals("1")) {
                        // Builds ids such as "3,7" when employees 3 and 7 have status "1"; rows
                        // the server already sent with status "1" count as checked.
                        empIds = empIds.length() == 0 ? item.getId() : empIds + "," + item.getId();
                    }
                }
                // The checks run in this order, so a GPS prompt takes priority over the selection
                // and photo messages.
                if (!gpsTracker.isGPSEnable()) {
                    gpsTracker.showSettingsAlert();
                } else if (empIds.length() == 0) {
                    UtilityMethod.showToast(mContext, "Please select employee");
                } else if (filePaths.length() == 0) {
                    UtilityMethod.showToast(mContext, "Please capture selfie photo and upload ");
                } else {
                    submitAttendance(empIds);
                }
            }
        });
        return view;
    }

    @Override
    public void onAdapterClick(ArrayList<BeanAttendanceItem> attendanceItems) {
        // The adapter passes its current list back, so Submit reads the same selections the
        // adapter shows.
        mList = attendanceItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result code is not checked; a cancelled pick comes back with no Intent, so the null
        // check filters it out.
        if (requestCode == 100 && data != null) {
            Uri uri = data.getParcelableExtra("path");
            if (uri != null) {
                // The picker returns a file Uri, so getPath gives the JPEG's path in the app
                // cache.
                filePaths = uri.getPath();
                Glide.with(this).load(new File(filePaths)).into(imgSelfie);
                // A transparent color filter leaves the loaded photo untinted.
                imgSelfie.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                tvEdit.setText(mContext.getString(R.string.Edit));
            }
        }
    }

    private void getEmployee() {
        WebServiceCaller caller = new WebServiceCaller(1, mContext, "Please wait...", true) {
            @Override
            public void handleResponse(String result) throws JSONException {
                try {
                    JSONObject mObj = new JSONObject(result);
                    // A new list is built on every response; any status other than success leaves
                    // the checklist empty.
                    mList = new ArrayList<>();
                    if (mObj.getString("status").equalsIgnoreCase("success")) {
                        JSONArray mArray = mObj.getJSONArray("data");
                        for (int i = 0; i < mArray.length(); i++) {
                            JSONObject mData = mArray.getJSONObject(i);
                            mList.add(new BeanAttendanceItem(mData.getString("id"), mData.getString("name"), mData.getString("status")));
                        }
                    }
                    // A new adapter is made on every load, with this fragment as the listener for
                    // selection changes.
                    recyclerView.setAdapter(new EmpAttendance_ItemAdapter(mContext, mList, AddEmpAttendanceFragment.this));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        caller.addNameValuePair("user_id", userId);
        caller.execute(AppConstant.getEmployeeAttendanceAPI);
    }

    private void submitAttendance(String empIds) {
        // The network is checked here only, not before the employee list loads.
        if (UtilityMethod.isNetworkAvaliable(mContext)) {
            WebServiceCaller web = new WebServiceCaller(1, mContext, "Processing...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // The server's message is shown whatever the status.
                        UtilityMethod.showToast(mContext, json.getString("user_status_message"));
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            AddEmpAttendanceFragment.this.getActivity().onBackPressed();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            // Browser-compatible mode writes the multipart headers in the simple form that
            // browsers send.
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.TEXT_PLAIN.withCharset("UTF-8");
            multipartEntityBuilder.addTextBody("user_id", userId, contentType);
            multipartEntityBuilder.addTextBody("emp_id", empIds, contentType);
            multipartEntityBuilder.addTextBody("address", address, contentType);
            multipartEntityBuilder.addTextBody("lat", lat, contentType);
            multipartEntityBuilder.addTextBody("lng", lng, contentType);
            // The photo goes in the "image" part; FileBody without a type sends it as binary data.
            multipartEntityBuilder.addPart("image", new FileBody(new File(filePaths)));
            web.addEntity(multipartEntityBuilder.build());
            web.execute(AppConstant.addAttendanceAPI);
        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }

    private void getLocation() {
        gpsTracker = new GPSTracker(mContext);
        // When no location is available, lat, lng and address keep their previous values.
        if (gpsTracker.canGetLocation()) {
            lat = String.valueOf(gpsTracker.getLatitude());
            lng = String.valueOf(gpsTracker.getLongitude());
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                // Asks for at most one match. An empty result makes get(0) throw, and the catch
                // leaves the previous address in place.
                List<Address> addresses = geocoder.getFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude(), 1);
                address = addresses.get(0).getAddressLine(0);
                tvAddress.setText(address);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            gpsTracker.showSettingsAlert();
        }
    }
}
