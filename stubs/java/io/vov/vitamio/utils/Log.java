// Stand-in for Vitamio's Log: writes to the Android log.
package io.vov.vitamio.utils;

public class Log {
    private static final String TAG = "Vitamio";

    public static void e(String msg, Object... args) {
        android.util.Log.e(TAG, args.length == 0 ? String.valueOf(msg) : String.format(msg, args));
    }
}
