// Stand-in for Xiaomi push's client. The MiPush service is absent here: registering only records the
// app's credentials (a test reads them with getRegisteredAppId), and no command result comes back
// unless a test sends the broadcast the service would send (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    private static volatile String sAppId;

    public static void registerPush(Context context, String appId, String appKey) {
        sAppId = appId;
    }

    public static void unregisterPush(Context context) {
        sAppId = null;
    }

    /** The app id of the current registration, or null when none. */
    public static String getRegisteredAppId() {
        return sAppId;
    }
}
