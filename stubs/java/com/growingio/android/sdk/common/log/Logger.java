// Stand-in for the GrowingIO core SDK's logger. Until a logger is set (e.g. DebugLogger in debug
// mode) only errors reach logcat.
package com.growingio.android.sdk.common.log;

import android.util.Log;

public class Logger {
    private static volatile ILogger sLogger;

    public static void setLogger(ILogger logger) {
        sLogger = logger;
    }

    public static void d(String tag, String message) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.d(tag, message);
        }
    }

    public static void e(String tag, String message) {
        e(tag, message, null);
    }

    public static void e(String tag, Throwable throwable) {
        e(tag, String.valueOf(throwable), throwable);
    }

    public static void e(String tag, String message, Throwable throwable) {
        ILogger logger = sLogger;
        if (logger != null) {
            logger.e(tag, message, throwable);
        } else {
            Log.e(tag, message, throwable);
        }
    }
}
