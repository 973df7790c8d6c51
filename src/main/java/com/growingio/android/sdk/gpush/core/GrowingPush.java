/*
 * Exposes static entry points that forward to the GPushManager singleton; sdkVersion returns the
 * fixed version string sent with push test uploads.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;

import com.growingio.android.sdk.gpush.core.config.GPushConfig;

public final class GrowingPush {

    public static void registerPush(Context context, GPushConfig pushConfig) {
        GPushManager.getInstance().registerPush(context, pushConfig);
    }

    public static void initPush(Context context, GPushConfig pushConfig) {
        GPushManager.getInstance().initPush(context, pushConfig);
    }

    public static void unRegisterPush() {
        GPushManager.getInstance().unRegister();
    }

    public static String sdkVersion() {
        return "1.1.2";
    }
}
