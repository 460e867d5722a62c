/*
 * Wraps one private SharedPreferences file with static helpers: string reads that default to
 * empty, single writes, a bulk write of the login fields, and a clear on logout. Writes use apply,
 * so they take effect in memory at once and reach disk in the background.
 */
package com.evrito.fiber.parameter.Utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

public class StorePrefs {
    private static final String PREFS_NAME = "parameter_prefs";

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getDefaults(String key, Context context) {
        return getPrefs(context).getString(key, "");
    }

    public static void setDefaults(String key, String value, Context context) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    // Keeps the login data's fields under their own names.
    public static void createLoginSession(Context context, JSONObject data) throws JSONException {
        SharedPreferences.Editor editor = getPrefs(context).edit();
        for (String key : new String[]{"id", "name", "email", "contact_no", "role_id", "role_type"}) {
            // getString throws JSONException for a missing key. When that happens nothing is
            // saved, because apply is never reached.
            editor.putString(key, data.getString(key));
        }
        editor.apply();
    }

    public static void logoutDefaults(Context context) {
        // Clears every key in the file, including the token that WebServiceCaller reads, not only
        // the keys that createLoginSession set.
        getPrefs(context).edit().clear().apply();
    }
}
