// Stand-in for Xiaomi push's client. The MiPush service is absent here, so requests go nowhere and no
// command result comes back.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class MiPushClient {
    public static void registerPush(Context context, String appId, String appKey) {
    }

    public static void unregisterPush(Context context) {
    }
}
