/*
 * Routes a received push message. Messages of type 3 are treated as notification clicks; every
 * other message is rebroadcast to the host app's own package. A click runs one action chosen by
 * the message's action type: launch the app, view a URI, start a named Activity, or rebroadcast.
 * It then always reports a click event. That event is uploaded at once through HttpClient, and the
 * tracker's own track call is used only if the upload fails. All members are static and keep no
 * state.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.event.CustomEvent;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushMessageDispatcher {
    private static final String TAG = "PushMessageDispatcher";

    private static final String EVENT_PUSH_MESSAGE_CLICKED = "gio_push_message_clicked";

    private static final String EVENT_PARAM_NAME = "gio_push_message_name";
    private static final String EVENT_PARAM_TITLE = "gio_push_message_title";
    private static final String EVENT_PARAM_CHANNEL = "gio_push_channel";

    public static void dispatch(Context context, OriginalPushMessage pushMessage) {
        if (pushMessage.getMessageType() == 3) {
            onNotificationMessageClicked(context, pushMessage);
        } else {
            // The extra key is the class's simple name, so receivers must read the message back
            // under that key. Passing the package name to sendBroadcast targets this app's own
            // package.
            Intent intent = new Intent("com.growingio.push.intent.action.MESSAGE");
            intent.putExtra(OriginalPushMessage.class.getSimpleName(), pushMessage);
            SystemUtil.sendBroadcast(context, intent, context.getPackageName());
        }
    }

    private static void onNotificationMessageClicked(Context context, OriginalPushMessage message) {
        // An action type outside 1–4 starts nothing, but the click event after the switch is still
        // posted.
        switch (message.getActionType()) {
            case 1:
                openApp(context, message);
                break;
            case 2:
                String url = message.getActionTarget();
                // A null or empty target skips opening a URI but not the click event.
                if (!TextUtils.isEmpty(url)) {
                    openUri(context, url);
                }
                break;
            case 3:
                openInternalPage(context, message);
                break;
            case 4:
                customAction(context, message);
                break;
        }

        // Runs after every action, whether the action started something, returned early or failed.
        postNotificationMessageClickedEvent(message);
    }

    private static void postNotificationMessageClickedEvent(final OriginalPushMessage originalPushMessage) {
        JSONObject eventVariables = new JSONObject();
        try {
            // The name takes priority over the title, and only one of the two keys is ever sent.
            // For example, an empty name with title "Sale" produces only
            // gio_push_message_title=Sale.
            if (!TextUtils.isEmpty(originalPushMessage.getMessageName())) {
                eventVariables.put(EVENT_PARAM_NAME, originalPushMessage.getMessageName());
            } else {
                eventVariables.put(EVENT_PARAM_TITLE, originalPushMessage.getTitle());
            }
            // The channel is always added. A JSONException here aborts the method, so no event is
            // uploaded or tracked.
            eventVariables.put(EVENT_PARAM_CHANNEL, originalPushMessage.getPushChannel().getChannelName());
        } catch (JSONException e) {
            Logger.e(TAG, e);
            return;
        }

        // The callback below uses the same eventVariables object, so the fallback track call sends
        // exactly what the upload tried to send.
        final CustomEvent event = new CustomEvent.EventBuilder().setEventName(EVENT_PUSH_MESSAGE_CLICKED)
                .setEventVariable(eventVariables).build();
        HttpClient.uploadEventImmediately(event, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void result, Map<String, List<String>> headers) {
                Logger.d(TAG, "Post notification message clicked event successfully");
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "Post notification message clicked event failed. errorCode = " + errorCode);
                // This is the only path that records the click through the tracker, and it runs
                // only after the immediate upload reports failure.
                GrowingIO.getInstance().track(EVENT_PUSH_MESSAGE_CLICKED, eventVariables);
            }
        });
    }


    private static void openUri(Context context, String uri) {
        Uri msgUri = Uri.parse(uri);
        Intent intent = new Intent(Intent.ACTION_VIEW, msgUri);
        // The context may not be an Activity, and Android requires NEW_TASK to start an activity
        // from such a context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No activity found to handle uri: " + uri);
        }
    }

    private static void openApp(Context context, OriginalPushMessage message) {
        // This is null when the package has no launcher activity; the method then returns silently
        // and extras are ignored.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (intent == null) {
            return;
        }
        Map<String, String> map = message.getExtra();

        Set<String> keys = map.keySet();

        // Every entry of the message's extra map is copied as a String extra, so the launched
        // activity reads the values under the same keys.
        for (String key : keys) {
            intent.putExtra(key, map.get(key));
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static void openInternalPage(Context context, OriginalPushMessage message) {
        String action = message.getActionTarget();
        if (TextUtils.isEmpty(action)) {
            return;
        }

        try {
            // The action target is treated as a fully qualified class name and loaded by
            // reflection.
            Class activityClass = Class.forName(action);

            // Only Activity subclasses are started; any other class is logged and ignored.
            if (Activity.class.isAssignableFrom(activityClass)) {
                Intent intent = new Intent(context, activityClass);
                Map<String, String> map = message.getExtra();
                Set<String> keys = map.keySet();

                for (String key : keys) {
                    intent.putExtra(key, map.get(key));
                }

                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Logger.e(TAG, action + " is not valid Activity Class!");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void customAction(Context context, OriginalPushMessage message) {
        // Uses the same action and extra key as the non-click branch of dispatch, so one receiver
        // handles both custom actions and plain messages.
        Intent intent = new Intent("com.growingio.push.intent.action.MESSAGE");
        intent.putExtra(OriginalPushMessage.class.getSimpleName(), message);
        SystemUtil.sendBroadcast(context, intent, context.getPackageName());
    }
}
