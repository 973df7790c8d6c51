/*
 * Unpacks push intents in a base broadcast receiver and forwards them to the IPushReceiver
 * callbacks that subclasses implement. onReceive looks first for a GPushCommand extra and only
 * when none is present for an OriginalPushMessage extra, each keyed by its class's simple name.
 */
package com.growingio.android.sdk.gpush.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;

public abstract class GPushMessageReceiver extends BroadcastReceiver implements IPushReceiver {

    public static final String ACTION_PUSH_MESSAGE = "com.growingio.push.intent.action.MESSAGE";

    @Override
    public final void onReceive(Context context, Intent intent) {
        GPushCommand command = intent.getParcelableExtra(GPushCommand.class.getSimpleName());
        if (command != null) {
            onPushCommand(context, command);
            return;
        }
        OriginalPushMessage message = intent.getParcelableExtra(OriginalPushMessage.class.getSimpleName());
        if (message != null) {
            onPushMessage(context, message);
        }
    }

    private void onPushCommand(Context context, @NonNull GPushCommand command) {
        switch (command.getCommandType()) {
            case 1: //用于获取deviceToken
                // The first argument is passed to onRegister as the token, and a command with no
                // arguments is ignored; types other than 1 and 2 get no callback.
                if (command.getCommandArguments().size() > 0) {
                    onRegister(context, command.getPushChannel(), command.getCommandArguments().get(0));
                }
                break;
            case 2: //取消注册
                onUnregister(context);
                break;
        }
    }

    private void onPushMessage(Context context, @NonNull OriginalPushMessage message) {
        // Only type 3 reaches a callback; every other type is dropped.
        switch (message.getMessageType()) {
            case 3: //通知被点击
                onNotificationMessageClicked(context, message);
                break;
            default:
                break;
        }
    }

}
