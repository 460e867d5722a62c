/*
 * Records attendance by taking a selfie through an image picker activity, reading the GPS
 * position, reverse-geocoding it to an address and uploading all three as a multipart request.
 * getPermissions builds a GPSTracker and either shows a settings alert or calls
 * proceedAfterPermission. proceedAfterPermission stores lat/lng and geocodes them in an AsyncTask,
 * filling address and tvAddress. Tapping the image checks camera and storage permissions through
 * Dexter and launches the picker, and onActivityResult stores the returned file path and shows the
 * preview. Location is refreshed in onCreateView, in onResume and on every submit, and submit
 * needs GPS enabled and a photo before submitAttendance posts the data.
 */
package com.evrito.fiber.parameter.Fragment.Attendance;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Activity.ImagePickerAcitvity;
import com.evrito.fiber.parameter.R;
import com.evrito.fiber.parameter.Utils.AppConstant;
import com.evrito.fiber.parameter.Utils.GPSTracker;
import com.evrito.fiber.parameter.Utils.StorePrefs;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.evrito.fiber.parameter.webservice.WebServiceCaller;
import com.bumptech.glide.Glide;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;

import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.json.JSONException;
import org.json.JSONObject;

public class AddAttandenceFragment extends Fragment {

    View view;
    Toolbar toolbar;
    ImageView imgSelfie;
    TextView tvEdit;
    TextView tvAddress, tvDate;
    Button btnSubmit;
    Context mContext;
    /**
     * gps is read for coordinates in proceedAfterPermission, while gpsTracker is the instance
     * checked for availability and used to show the settings alert.
     */
    GPSTracker gps, gpsTracker;
    String userId = "";
    /**
     * Path of the picked selfie. It stays empty until a picker result arrives, and submit refuses
     * to upload while it is empty.
     */
    String filePaths = "";
    String date = "";
    boolean boolean_permission = false;
    /**
     * Kept as strings for upload. They stay "0.0" until a location is read.
     */
    String lat = "0.0";
    String lng = "0.0";
    double firstLatitude = 0.0;
    double firstLongitude = 0.0;
    Uri uri;
    /**
     * Only the first entry, fine location, is checked, in onActivityResult.
     */
    String[] permissionsRequired = new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    String strMessage = "";

    /**
     * Filled asynchronously by the geocoder. If the lookup fails it keeps its previous value,
     * which is empty on first use, and is uploaded as-is.
     */
    String address = "";
    String city = "";
    String state = "";
    String postCode = "";
    String country = "";
    String user_id = "";
    String type = "visit";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_attendance, container, false);

        toolbar = view.findViewById(R.id.toolbar);
        imgSelfie = view.findViewById(R.id.imgSelfie);
        tvEdit = view.findViewById(R.id.tvEdit);
        tvAddress = view.findViewById(R.id.tvAddress);
        btnSubmit = view.findViewById(R.id.btnSubmit);

        mContext = getActivity();
        userId = StorePrefs.getDefaults("id", mContext);

        toolbar.setNavigationIcon(R.drawable.ic_back);
        toolbar.setTitle(mContext.getResources().getString(R.string.add) + " " + mContext.getResources().getString(R.string.attendance));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        // Asks the system for UtilityMethod.PERMISSIONS only if any are missing, through the
        // hosting activity.
        if (!UtilityMethod.hasPermissions(mContext, UtilityMethod.PERMISSIONS)) {
            ActivityCompat.requestPermissions((Activity) mContext, UtilityMethod.PERMISSIONS, UtilityMethod.PERMISSION_ALL);
        }
        // Tries to read location right away without waiting for the permission result. onResume
        // and submit try again.
        getPermissions();

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Location is re-read before the checks, so the coordinates sent are as fresh as
                // the last GPSTracker read. GPS must be enabled first, then a photo must exist.
                getPermissions();
                if (!gpsTracker.isGPSEnable()) {
                    gpsTracker.showSettingsAlert();
                } else if (filePaths.length() == 0) {
                    UtilityMethod.showToast(mContext, "Please capture selfie photo and upload ");
                } else {
                    submitAttendance();
                }

            }
        });

        imgSelfie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Camera and storage permissions are checked on each tap. The picker opens only
                // when both are granted, and any permanent denial leads to the settings dialog
                // instead.
                Dexter.withActivity((Activity) mContext)
                        .withPermissions(
                                Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .withListener(new MultiplePermissionsListener() {
                            @Override
                            public void onPermissionsChecked(MultiplePermissionsReport report) {
                                // check if all permissions are granted
                                if (report.areAllPermissionsGranted()) {
                                    launchCameraIntent();
                                }

                                // check for permanent denial of any permission
                                if (report.isAnyPermissionPermanentlyDenied()) {
                                    // permission is denied permenantly, navigate user to app settings
                                    showSettingsDialog();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                // Skips any rationale UI and continues straight to the system
                                // permission prompt.
                                token.continuePermissionRequest();
                            }
                        }).check();

            }
        });
        return view;
    }

    /**
     * Showing Alert Dialog with Settings option
     * Navigates user to app settings
     */
    private void showSettingsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle(getString(R.string.dialog_permission_title));
        builder.setMessage(getString(R.string.dialog_permission_message));
        // Not cancelable by tapping outside, so the user must choose one of the two buttons.
        builder.setCancelable(false);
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
        // Uses request code 100, the same as the picker. onActivityResult loads an image only when
        // the returned data carries a "path" extra.
        startActivityForResult(intent, 100);
    }

    private void launchCameraIntent() {
        Intent intent = new Intent(mContext, ImagePickerAcitvity.class);
        // Picker settings: a locked 1:1 crop and a bitmap capped at 720 by 1280.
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


    private void getPermissions() {
        // A new tracker on each call. If location cannot be obtained, the settings alert is shown
        // instead of reading coordinates.
        gpsTracker = new GPSTracker(mContext);
        if (!gpsTracker.canGetLocation()) {
            gpsTracker.showSettingsAlert();
        } else {
            proceedAfterPermission();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads location each time the fragment resumes, for example after returning from the
        // location settings screen.
        getPermissions();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // allgranted ends true only if every result is granted. For example, [granted, denied]
        // sets it false at index 1 and breaks, and an empty array also leaves it false.
        if (requestCode == AppConstant.PERMISSION_CALLBACK_CONSTANT) {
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
                Toast.makeText(mContext, "Unable to get Permission", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // When fine location is granted and the user returns from the permission settings screen,
        // the location is read again.
        if (ActivityCompat.checkSelfPermission(mContext, permissionsRequired[0]) == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == AppConstant.REQUEST_PERMISSION_SETTING) {
                boolean_permission = true;
                proceedAfterPermission();
            }
        }
        // Picker result: the URI comes from the "path" extra, its path becomes filePaths and the
        // decoded bitmap is shown through Glide. The placeholder tint is then cleared and the
        // label switched to Edit.
        if ((requestCode == 100) && (data != null)) {
            uri = data.getParcelableExtra("path");
            if (uri != null) {
                try {
                    filePaths = uri.getPath();
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(mContext.getContentResolver(), uri);
                    Glide.with(this)
                            .load(bitmap)
                            .into(imgSelfie);
                    imgSelfie.setColorFilter(ContextCompat.getColor(mContext, android.R.color.transparent));
                    tvEdit.setText(mContext.getString(R.string.Edit));

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void submitAttendance() {

        if (UtilityMethod.isNetworkAvaliable(mContext)) {
            WebServiceCaller web = new WebServiceCaller(1, mContext, "Processing...", true) {
                @Override
                public void handleResponse(String response) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // Either way the server's message is shown. Only success also leaves the
                        // screen through onBackPressed.
                        if (json.getString("status").equalsIgnoreCase("success")) {
                            UtilityMethod.showToast(mContext, json.getString("user_status_message"));
                            AddAttandenceFragment.this.getActivity().onBackPressed();
                        } else {
                            UtilityMethod.showToast(mContext, json.getString("user_status_message"));
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            };

            // Builds a browser-compatible multipart body. Text parts use UTF-8 plain text, emp_id
            // repeats the logged-in id, and the selfie is attached below as the "image" part.
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            multipartEntityBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
            ContentType contentType = ContentType.TEXT_PLAIN.withCharset("UTF-8");

            multipartEntityBuilder.addTextBody("user_id", userId, contentType);
            multipartEntityBuilder.addTextBody("emp_id", userId);
            multipartEntityBuilder.addTextBody("address", address, contentType);
            multipartEntityBuilder.addTextBody("lat", lat, contentType);
            multipartEntityBuilder.addTextBody("lng", lng, contentType);

            // The file at the stored picker path is sent as the "image" part.
            File sourceFile = new File(filePaths);
            multipartEntityBuilder.addPart("image", new FileBody(sourceFile));
            web.addEntity(multipartEntityBuilder.build());
            web.execute(AppConstant.addAttendanceAPI);
        } else {
            UtilityMethod.showToast(mContext, mContext.getString(R.string.please_check_internet));
        }
    }

    private void proceedAfterPermission() {
        boolean_permission = true;
        gps = new GPSTracker(mContext);
        // Check if GPS enabled
        if (gps.canGetLocation()) {
            // Kept as doubles for the geocoder and as strings for the upload.
            firstLatitude = gps.getLatitude();
            firstLongitude = gps.getLongitude();
            lat = String.valueOf(gps.getLatitude());
            lng = String.valueOf(gps.getLongitude());
            System.out.println("Location>>>" + firstLatitude + "," + firstLongitude);

            // set address in text view from the location, looked up off the UI thread
            final Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());

            // Reverse geocoding runs off the UI thread. doInBackground returns null on any
            // failure, and onPostExecute then throws inside its own try, leaving the address
            // fields unchanged.
            new AsyncTask<Void, Void, List<Address>>() {
                @Override
                protected List<Address> doInBackground(Void... params) {
                    try {
                        // Asks for at most one address.
                        return geocoder.getFromLocation(firstLatitude, firstLongitude, 1); // Here 1 represent max location result to returned
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(List<Address> addresses) {
                    try {
                        address = addresses.get(0).getAddressLine(0);
                        // City is formed as locality and admin area joined by ", ". Only address
                        // is shown on screen, and the other fields are just printed to standard
                        // output.
                        city = addresses.get(0).getLocality() + ", " + addresses.get(0).getAdminArea();
                        state = addresses.get(0).getAdminArea();
                        postCode = addresses.get(0).getPostalCode();
                        country = addresses.get(0).getCountryName();
                        System.out.println("address>>>" + address);
                        tvAddress.setText(address);
                        System.out.println("city>>>>" + city);
                        System.out.println("state>>>>" + state);
                        System.out.println("country>>>>" + country);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.execute();
        } else {
            // Can't get location.
            // GPS or network is not enabled.
            // Ask user to enable GPS/network in settings.
            gpsTracker.showSettingsAlert();
        }
    }

}
