/*
 * Static helpers shared across screens: permission checks, dialogs and toasts, a connectivity
 * check, fragment navigation inside container_body, date and two-digit formatting, an HTML colour
 * wrapper, null-text cleanup and starting a file download. None of them keeps state; each works
 * from the context it is given.
 */
package com.evrito.fiber.parameter.Utils;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.evrito.fiber.parameter.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;

public class UtilityMethod {
    /**
     * Mirrors AppConstant.PERMISSION_CALLBACK_CONSTANT, so permission results can be matched
     * against either name.
     */
    public static final int PERMISSION_ALL = AppConstant.PERMISSION_CALLBACK_CONSTANT;
    // The location permission comes first: AddRouteReportFragment checks PERMISSIONS[0].
    public static final String[] PERMISSIONS = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.POST_NOTIFICATIONS};

    /**
     * Returns true only when every listed permission is granted. With no arguments the loop never
     * runs, so it returns true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static void showAlertBox(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static boolean isNetworkAvaliable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no network, and that counts as offline.
        return info != null && info.isConnected();
    }

    /**
     * context must be a FragmentActivity, or the cast throws ClassCastException. replace removes
     * the current fragment's view, and pressing back restores it.
     */
    public static void goNextFragmentWithBackStack(Context context, Fragment fragment) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .replace(R.id.container_body, fragment)
                .addToBackStack(null)
                .commit();
    }

    // Adds on top of the current screen, which stays underneath.
    public static void goNextFragmentWithBackStackAdd(Context context, Fragment fragment) {
        ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                .add(R.id.container_body, fragment)
                .addToBackStack(null)
                .commit();
    }

    // Indexed by the zero-based month of Calendar and DatePicker; dates are sent as dd-<entry>-yyyy.
    public static ArrayList<String> getMonthList() {
        return new ArrayList<>(Arrays.asList("Jan", "Feb", "Mar", "Apr", "May", "Jun",
                "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"));
    }

    /**
     * Pads a single digit to two for dates: 7 gives "07", and 12 stays "12".
     */
    public static String checkDigit(int number) {
        return number <= 9 ? "0" + number : String.valueOf(number);
    }

    // "yyyy-MM-dd..." (a time part is ignored) to "dd-MM-yyyy"; other text is returned as it is.
    public static String ddMMYYYFormat(String date) {
        return reformat(date, "dd-MM-yyyy");
    }

    // "yyyy-MM-dd..." to "dd MMM yyyy"; other text is returned as it is.
    public static String dateFormatDMY(String date) {
        return reformat(date, "dd MMM yyyy");
    }

    private static String reformat(String date, String pattern) {
        // Lenient parsing is off, so a month of 13 fails and the text comes back unchanged instead
        // of rolling over into the next year.
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd");
        input.setLenient(false);
        try {
            // Both formatters use the device's default locale, so the month names from
            // dateFormatDMY follow it.
            return new SimpleDateFormat(pattern).format(input.parse(date));
        } catch (ParseException e) {
            return date;
        }
    }

    public static String getColoredSpanned(String text, String color) {
        // Builds markup for Html.fromHtml: ("Paid", "#00aa00") gives <font
        // color=#00aa00>Paid</font>.
        return "<font color=" + color + ">" + text + "</font>";
    }

    // JSON null arrives from getString as "null".
    public static String resetNullString(String value) {
        // The match ignores case, so "NULL" also becomes empty. Any other text, blanks included,
        // comes back unchanged.
        return value == null || value.equalsIgnoreCase("null") ? "" : value;
    }

    public static boolean isExternalStorage() {
        // True only when shared storage is mounted for reading and writing; a read-only mount
        // returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static void downloadFile(Context context, String url, String folderName) {
        new DownloadFile(context, folderName).execute(url);
    }
}
