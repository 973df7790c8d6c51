// Stand-in for Meizu (Flyme) push's client. The Flyme push service is absent here, so requests go
// nowhere and no status broadcast comes back.
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {
    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }
}
