// Stand-in for the GrowingIO core SDK: the device id, a random UUID made once and kept in the app's
// preferences.
package com.growingio.android.sdk.collection;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceUUIDFactory {
    private static final String PREFS = "growing_device";
    private static final String KEY_DEVICE_ID = "device_id";

    private final Context mContext;
    private String mDeviceId;

    DeviceUUIDFactory(Context context) {
        mContext = context;
    }

    public synchronized String getDeviceId() {
        if (mDeviceId == null) {
            SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            mDeviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (mDeviceId == null) {
                mDeviceId = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_DEVICE_ID, mDeviceId).apply();
            }
        }
        return mDeviceId;
    }
}
