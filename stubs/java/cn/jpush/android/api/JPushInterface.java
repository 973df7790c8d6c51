// Stand-in for the JPush SDK entry point: no push connection; the registration id is made once per install and kept.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {
    private static final String PREFS = "jpush_stand_in";
    private static final String KEY_ID = "registration_id";
    /** Switches the SDK's own logging; this stand-in logs nothing of its own. */
    public static void setDebugMode(boolean debug) {
    }

    /** Registers this install: the first call makes the registration id and stores it. */
    public static void init(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_ID)) {
            // The id is made on the device at once, unlike JPush, whose server assigns it some
            // time after init.
            prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "").substring(0, 19)).apply();
        }
    }

    /** The id kept by init, or "" before this install has registered. */
    public static String getRegistrationID(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_ID, "");
    }
}
