// Stand-in for Meizu (Flyme) push's client. The Flyme push service is absent here: registering only
// records the app's credentials (a test reads them with getRegisteredAppId), and no status broadcast
// comes back unless a test sends the one the service would send (see MzPushMessageReceiver).
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    private static volatile String sAppId;

    public static void register(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void unRegister(Context context, String appId, String appKey) {
        sAppId = null;
    }

    /** The app id of the current registration, or null when none. */
    public static String getRegisteredAppId() {
        return sAppId;
    }
}
