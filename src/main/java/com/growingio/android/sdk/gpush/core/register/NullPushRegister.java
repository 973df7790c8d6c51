/*
 * A channel that ignores credentials and unregistering; registerPush only writes an error log, so
 * a device with no matching channel shows up in the log instead of failing.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;

import com.growingio.android.sdk.common.log.Logger;

/**
 * Used when no channel fits the device and manifest: nothing is registered.
 */
public class NullPushRegister implements IPushRegister {
    private static final String TAG = "NullPushRegister";

    /**
     * The credentials are dropped; nothing in this class reads them.
     */
    @Override
    public void authentication(String appId, String appKey, String appSecret) {
    }

    @Override
    public void registerPush(Context context) {
        Logger.e(TAG, "No push channel for this device; check the GPUSH_*_APP_ID meta-data");
    }

    @Override
    public void unregisterPush() {
    }
}
