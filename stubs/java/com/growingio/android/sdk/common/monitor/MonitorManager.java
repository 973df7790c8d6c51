// Stand-in for the GrowingIO core SDK's error monitor. The real one reports to a crash server; here a
// registered monitor writes each event to logcat under the tag "GIOMonitor". Once registered, the
// requests of common.http.HttpRequest pass through MonitorEventInterceptor.
package com.growingio.android.sdk.common.monitor;

import android.content.Context;
import android.util.Log;

import com.growingio.android.sdk.monitor.event.Event;

public class MonitorManager {
    private static final String TAG = "GIOMonitor";
    private static volatile boolean sRegistered;

    public static void register(Context context) {
        sRegistered = true;
    }

    public static boolean isRegistered() {
        return sRegistered;
    }

    public static void sendEvent(Event event) {
        if (!sRegistered || event == null) {
            return;
        }
        if (event.getLevel() == Event.Level.ERROR) {
            Log.e(TAG, event.toString());
        } else {
            Log.w(TAG, event.toString());
        }
    }
}
