/*
 * Contract for one push channel: authentication hands over the credentials, then registerPush and
 * unregisterPush act on the device.
 */
package com.growingio.android.sdk.gpush.core.register;

import android.content.Context;

/**
 * A vendor push channel: given its manifest credentials, it registers and unregisters the device.
 */
public interface IPushRegister {
    void authentication(String appId, String appKey, String appSecret);

    void registerPush(Context context);

    void unregisterPush();
}
