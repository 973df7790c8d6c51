/*
 * Collects device, network and app-version values into a string map for requests. It also provides
 * a device id that falls back to a random id kept in preferences. It reads the resolution and the
 * type of the connected network, or "none".
 */
package com.prisavan.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.prisavan.App;
import com.prisavan.R;

import java.util.HashMap;
import java.util.UUID;

/**
 * Device and app parameters sent with login, binding and study-log requests.
 */
public class CommonParams {

    public static HashMap<String, String> getCommonParams(Context context) {
        HashMap<String, String> params = new HashMap<>();
        params.put("platform", "android");
        // A fixed value sent with every request.
        params.put("projecttype", "3");
        // Uses App.getDeviceId, not this class's getDeviceId.
        params.put("uuid", App.getDeviceId(context));
        // Holds the Android release, for example "Android 9".
        params.put("mobiletype", String.format("Android %s", Build.VERSION.RELEASE));
        params.put("mobileos", String.format("%s %s", Build.BRAND, Build.MODEL));
        params.put("resolution", getResolution(context));
        params.put("networkmode", getNetworkMode(context));
        params.put("app_name", context.getString(R.string.app_name));
        // The version falls back to "1.0.0" when the package info can't be read.
        String versionName = "1.0.0";
        try {
            versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("app_version", versionName);
        return params;
    }

    /**
     * ANDROID_ID, or a random id made once and kept in the default preferences.
     */
    public static String getDeviceId(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        // A null or empty ANDROID_ID falls through to the stored id.
        if (!TextUtils.isEmpty(androidId)) {
            return androidId;
        }
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String id = sp.getString("common_device_uuid", "");
        if (id.isEmpty()) {
            // A random UUID without its dashes, which is 32 hex characters.
            id = UUID.randomUUID().toString().replace("-", "");
            // commit writes synchronously, so the id is stored before it is returned, and every
            // later call returns the same id.
            sp.edit().putString("common_device_uuid", id).commit();
        }
        return id;
    }

    public static String getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Gives width, then height, in pixels, for example "1080*1920".
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getNetworkMode(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // getTypeName gives names such as "WIFI" or "MOBILE". It returns "none" when there is no
        // connectivity service, no active network, or the network is not connected.
        return info != null && info.isConnected() ? info.getTypeName() : "none";
    }
}
