/*
 * Routes push channel command results inside the app. dispatch records a successful registration
 * token with the analytics backend, then always broadcasts the command to receivers in the app's
 * own package. Registration goes through savePushToken and uploadVisitorPushToken, which set the
 * visitor attributes, upload a visitor-variable event right away, and store the token locally only
 * once that upload succeeds. dispatchUnregisterCommand broadcasts a synthetic unregister result
 * and then clears the stored token.
 */
package com.growingio.android.sdk.gpush.core.message;

import android.content.Context;
import android.content.Intent;

import com.growingio.android.sdk.collection.CoreInitialize;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.common.http.DataCallback;
import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.data.DataHelper;
import com.growingio.android.sdk.gpush.core.event.BaseEvent;
import com.growingio.android.sdk.gpush.core.event.VisitorVarEvent;
import com.growingio.android.sdk.gpush.core.net.HttpClient;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class PushCommandDispatcher {
    private static final String TAG = "PushCommandDispatcher";

    private static final String VISITOR_PUSH_CHANNEL = "gio_push_channel";
    private static final String VISITOR_PUSH_TOKEN = "gio_push_token";
    private static final String VISITOR_PUSH_PACKAGE = "gio_push_package";
    private static final String VISITOR_NOTIFICATION_ENABLED = "gio_notification_enabled";

    public static void dispatch(Context context, final GPushCommand command) {
        Logger.d(TAG, "dispatch: " + command.toString());
        final List<String> arguments = command.getCommandArguments();
        // The first argument is taken as the token and the second as an action; missing entries
        // give null, so a one-element list yields a token and a null action.
        final String token = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
        final String action = arguments != null && arguments.size() > 1 ? arguments.get(1) : null;

        // Only a successful REGISTER stores the token; failed registrations and every unregister
        // are still broadcast below.
        if (command.getCommandType() == GPushCommand.REGISTER) {
            if (command.getResultCode() == GPushCommand.SUCCESS) {
                savePushToken(context, command.getPushChannel(), token);
            }
        }
        sendCommandToReceiver(context, command);
    }

    public static void dispatchUnregisterCommand(final Context context, PushChannel pushChannel) {
        // A null channel does nothing, so no broadcast is sent and the token is not cleared.
        if (pushChannel == null) return;
        final GPushCommand command = new GPushCommand();
        command.setCommandType(GPushCommand.UNREGISTER);
        command.setResultCode(GPushCommand.SUCCESS);
        command.setPushChannel(pushChannel);
        dispatch(context, command);

        // Cleared after dispatch has broadcast the unregister command.
        DataHelper.clearPushToken();
    }

    private static void sendCommandToReceiver(Context context, GPushCommand command) {
        final Intent intent = new Intent("com.growingio.push.intent.action.MESSAGE");
        // Receivers must read the command with the same key, the simple class name.
        intent.putExtra(GPushCommand.class.getSimpleName(), command);
        SystemUtil.sendBroadcast(context, intent, context.getPackageName());
    }

    private static void savePushToken(Context context, final PushChannel pushChannel, final String token) {
        final boolean isNotificationEnable = SystemUtil.isNotificationEnabled(context);
        uploadVisitorPushToken(pushChannel, token, isNotificationEnable);
    }

    private static void uploadVisitorPushToken(final PushChannel pushChannel, final String token,
            final boolean isNotificationEnable) {
        JSONObject visitor = new JSONObject();
        // If any put fails, the method returns before setting the visitor or uploading, so nothing
        // is stored.
        try {
            visitor.put(VISITOR_PUSH_CHANNEL, pushChannel.getChannelName());
            visitor.put(VISITOR_PUSH_TOKEN, token);
            visitor.put(VISITOR_PUSH_PACKAGE, CoreInitialize.coreAppState().getSPN());
            visitor.put(VISITOR_NOTIFICATION_ENABLED, isNotificationEnable);
        } catch (JSONException e) {
            Logger.e(TAG, e);
            return;
        }

        // Visitor attributes are set on the main tracker before the immediate upload below,
        // whatever that upload's outcome.
        GrowingIO.getInstance().setVisitor(visitor);

        final BaseEvent pushTokenEvent = new VisitorVarEvent.EventBuilder().setVisitorVariable(visitor).build();
        HttpClient.uploadEventImmediately(pushTokenEvent, new DataCallback<Void>() {
            @Override
            public void onSuccess(Void response, Map<String, List<String>> respHeaders) {
                Logger.d(TAG, "upload visitor push token successfully");
                // The token is persisted only on success, so a failed upload leaves no stored
                // token and the failure is only logged.
                DataHelper.savePushToken(pushChannel, token, isNotificationEnable);
            }

            @Override
            public void onFailed(int errorCode) {
                Logger.e(TAG, "upload visitor push token failed. errorCode = " + errorCode);
            }
        });
    }

}
