/*
 * Callbacks for push events: registration with the channel and device token, unregistration, and a
 * tap on a notification message.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.Context;

import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;

/**
 * Callbacks of the app's GPushMessageReceiver.
 */
public interface IPushReceiver {
    void onRegister(Context context, PushChannel pushChannel, String deviceToken);

    void onUnregister(Context context);

    void onNotificationMessageClicked(Context context, OriginalPushMessage message);
}
