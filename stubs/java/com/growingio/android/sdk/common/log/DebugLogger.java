// Stand-in for the GrowingIO core SDK's debug log sink: debug and error lines both go to logcat.
package com.growingio.android.sdk.common.log;

import android.util.Log;

public class DebugLogger implements ILogger {
    @Override
    public void d(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
