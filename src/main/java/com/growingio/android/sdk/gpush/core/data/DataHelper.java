/*
 * Static helpers over one private preferences file. Saving writes the channel name, the token and
 * the notification flag together, and clearing removes all three.
 */
package com.growingio.android.sdk.gpush.core.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.growingio.android.sdk.gpush.core.PushChannel;

/**
 * The push token accepted by the server, its channel name and whether notifications were enabled,
 * kept in SharedPreferences. init must run first.
 */
public final class DataHelper {
    private static final String SP_NAME = "growing_push_data";
    private static final String PUSH_CHANNEL = "push_channel";
    private static final String PUSH_TOKEN = "push_token";
    private static final String NOTIFICATION_ENABLED = "notification_enabled";

    private static SharedPreferences sSharedPreferences;

    public static void init(Context context) {
        // A later call replaces the stored instance.
        sSharedPreferences = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The channel name (e.g. "Xiaomi"), or null.
     */
    public static String getPushChannel() {
        return sSharedPreferences.getString(PUSH_CHANNEL, null);
    }

    public static String getPushToken() {
        // null when no token is saved or after clearPushToken.
        return sSharedPreferences.getString(PUSH_TOKEN, null);
    }

    public static void savePushToken(PushChannel pushChannel, String token, boolean notificationEnabled) {
        // The channel is stored by its display name, such as "Xiaomi", not by its ordinal; apply
        // writes to disk in the background while the in-memory values change at once.
        sSharedPreferences.edit()
                .putString(PUSH_CHANNEL, pushChannel.getChannelName())
                .putString(PUSH_TOKEN, token)
                .putBoolean(NOTIFICATION_ENABLED, notificationEnabled)
                .apply();
    }

    public static void clearPushToken() {
        // Removes the three keys in a single edit.
        sSharedPreferences.edit().remove(PUSH_CHANNEL).remove(PUSH_TOKEN).remove(NOTIFICATION_ENABLED).apply();
    }
}
