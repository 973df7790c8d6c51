/*
 * Lists the vendor push channels, each with a display name and the names of its app id, key and
 * secret settings.
 */
package com.growingio.android.sdk.gpush.core;

/**
 * Vendor push channels. The channel name builds the adapter class loaded by reflection
 * (com.growingio.android.sdk.gpush.xiaomi.XiaomiPushRegister, ...) and the manifest meta-data keys
 * (GPUSH_XIAOMI_APP_ID, ...). The order is parcelled as ordinals, so it must not change.
 */
public enum PushChannel {
    XIAOMI("Xiaomi"),
    HUAWEI("Huawei"),
    MEIZU("Meizu"),
    OPPO("Oppo"),
    VIVO("Vivo");

    private final String mChannelName;

    PushChannel(String channelName) {
        mChannelName = channelName;
    }

    public String getChannelName() {
        return mChannelName;
    }

    public String getAppIdName() {
        // Built from the constant name, not the display name: HUAWEI gives "GPUSH_HUAWEI_APP_ID".
        return "GPUSH_" + name() + "_APP_ID";
    }

    public String getAppKeyName() {
        return "GPUSH_" + name() + "_APP_KEY";
    }

    public String getAppSecretName() {
        return "GPUSH_" + name() + "_APP_SECRET";
    }
}
