// Stand-in for Huawei HMS push's receiver base. The HMS device service is absent; a broadcast of the
// action com.huawei.android.push.intent.REGISTRATION sent as the service would send it, with the
// token in extra "device_token", reaches onToken.
package com.huawei.hms.support.api.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushReceiver extends BroadcastReceiver {
    public PushReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String token = intent.getStringExtra("device_token");
        if (token != null) {
            onToken(context, token);
        }
    }

    public void onToken(Context context, String token) {
    }
}
