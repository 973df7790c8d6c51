package com.prisavan.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Log;

import java.text.SimpleDateFormat;

/**
 * All logging is off until enabled is set to true.
 */
public class LogUtil {
    public static boolean enabled;
    private static int maxFileCount = 5;
    private static String fileSuffix = ".txt";
    private static String logDirectory = "/sdcard/BKWlog/";

    @SuppressLint({"SdCardPath", "SimpleDateFormat"})
    private static SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

    public static void debug(String tag, String msg) {
        if (enabled) {
            // Null or empty messages are logged as "msg is null", since Log rejects a null
            // message.
            Log.d(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void info(String tag, String msg) {
        if (enabled) {
            Log.i(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (enabled) {
            Log.w(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }

    public static void error(String tag, String msg) {
        if (enabled) {
            Log.e(tag, TextUtils.isEmpty(msg) ? "msg is null" : msg);
        }
    }
}
