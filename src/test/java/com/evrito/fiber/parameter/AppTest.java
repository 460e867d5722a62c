package com.evrito.fiber.parameter;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.evrito.fiber.parameter.Activity.ImagePickerAcitvity;
import com.evrito.fiber.parameter.Activity.LoginActivity;
import com.evrito.fiber.parameter.Activity.MainActivity;
import com.evrito.fiber.parameter.Utils.UtilityMethod;
import com.google.android.material.navigation.NavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadLocalRandom;

import backend.BackendStandIn;

/**
 * Starts the backend stand-in once, points the app at it (before AppConstant is first read), and
 * runs the app's background tasks as soon as they are started, so idle() delivers their answers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.HostGeocoder.class)
public abstract class AppTest {
    static final String BASE;

    static {
        try {
            BASE = BackendStandIn.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        System.setProperty("base_url", BASE);
    }

    /** A user in the stand-in: the mobile number is the login name. */
    public static class User {
        public final String id, name, mobile, password = "secret1";

        User(String id, String name, String mobile) {
            this.id = id;
            this.name = name;
            this.mobile = mobile;
        }
    }

    /** The host's geocoder: the address set by placeDevice for any location. */
    @Implements(Geocoder.class)
    public static class HostGeocoder {
        static String address = "";

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address found = new Address(Locale.getDefault());
            found.setAddressLine(0, address);
            found.setLatitude(latitude);
            found.setLongitude(longitude);
            return Collections.singletonList(found);
        }
    }

    /** The device's GPS fix and the address the geocoder gives for it. */
    protected static void placeDevice(double latitude, double longitude, String address) {
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        HostGeocoder.address = address;
    }

    /** The host's camera: the picker the screen started takes a photo, and the screen gets it back. */
    protected static void takePhoto(Activity screen) throws Exception {
        Intent toPicker = shadowOf(screen).getNextStartedActivityForResult().intent;
        ActivityController<ImagePickerAcitvity> picker = Robolectric.buildActivity(ImagePickerAcitvity.class, toPicker).setup();
        Intent camera = shadowOf(picker.get()).getNextStartedActivityForResult().intent;
        try (FileOutputStream out = new FileOutputStream(new File(picker.get().getCacheDir(), "camera_capture.jpg"))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(picker.get()).receiveResult(camera, Activity.RESULT_OK, null);
        shadowOf(screen).receiveResult(toPicker, shadowOf(picker.get()).getResultCode(), shadowOf(picker.get()).getResultIntent());
        idle();
    }

    @Before
    public void runTasksInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // FileProvider caches its roots statically, but each test has its own data and storage dirs
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(UtilityMethod.PERMISSIONS);
    }

    /** The requests started from now on end with no answer, as when the network is down. */
    protected static void failRequests() {
        ShadowPausedAsyncTask.overrideExecutor(task -> ((FutureTask<?>) task).cancel(false));
    }

    /** Runs what the main looper holds, delayed fragment swaps included. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    protected static String newMobile() {
        return "9" + (100000000 + ThreadLocalRandom.current().nextInt(900000000));
    }

    /** Posts a form to the stand-in, as WebServiceCaller does, for what a test only sets up. */
    protected static JSONObject post(String api, String... pairs) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < pairs.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "api/" + api).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes("UTF-8"));
        }
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next());
    }

    /** An admin (role 1) signed up, as the first user of a company is. */
    protected static User newAdmin(String name) throws Exception {
        String mobile = newMobile();
        post("register", "name", name, "email", "", "contact_no", mobile, "password", "secret1", "role_type", "Super Admin");
        return new User(post("login", "email", mobile, "password", "secret1").getJSONObject("data").getString("id"), name, mobile);
    }

    /** A user of the role added under parent (and under the manager or supervisor given). */
    protected static User addUser(User parent, String roleId, String name, String managerId, String supervisorId, String routeIds) throws Exception {
        String mobile = newMobile();
        JSONObject answer = post("add-newemployee", "userid", parent.id, "name", name, "email", "", "contact_no", mobile,
                "password", "secret1", "role_id", roleId, "route_name", routeIds, "manager_id", managerId, "supervisor_id", supervisorId);
        if (!answer.getString("status").equals("success")) throw new AssertionError(answer);
        JSONObject login = post("login", "email", mobile, "password", "secret1");
        return new User(login.getJSONObject("data").getString("id"), name, mobile);
    }

    /** Logs in through LoginActivity and starts the MainActivity it opens. */
    protected static MainActivity logIn(User user) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((TextView) login.findViewById(R.id.ediMobile)).setText(user.mobile);
        ((TextView) login.findViewById(R.id.ediPassword)).setText(user.password);
        login.findViewById(R.id.login_button).performClick();
        idle();
        Intent next = shadowOf(login).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    protected static Fragment shown(AppCompatActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_body);
    }

    /** The message of the dialog shown last (UtilityMethod.showAlertBox and the like). */
    protected static String alertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView message = dialog == null ? null : dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Opens a drawer menu item as a tap on it does. */
    protected static void open(MainActivity main, int item) {
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        idle();
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void click(View root, int id) {
        root.findViewById(id).performClick();
        idle();
    }
}
