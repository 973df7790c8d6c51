// Stand-in for Xiaomi push's receiver base. The MiPush service is absent; a broadcast of the action
// com.xiaomi.mipush.RECEIVE_MESSAGE sent as the service would send it reaches the callbacks: extra
// "command" (a MiPushCommandMessage: onCommandResult, and onReceiveRegisterResult for "register") or
// extra "message" (a MiPushMessage) with "messageType" "clicked" (onNotificationMessageClicked),
// "arrived" (onNotificationMessageArrived) or none (onReceivePassThroughMessage).
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra("command");
        if (command != null) {
            onCommandResult(context, command);
            if ("register".equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            return;
        }
        MiPushMessage message = (MiPushMessage) intent.getSerializableExtra("message");
        if (message == null) {
            return;
        }
        String type = intent.getStringExtra("messageType");
        if ("clicked".equals(type)) {
            onNotificationMessageClicked(context, message);
        } else if ("arrived".equals(type)) {
            onNotificationMessageArrived(context, message);
        } else {
            onReceivePassThroughMessage(context, message);
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }

    /**
     * This stub's onReceive never calls this, while Xiaomi's receiver calls it when the SDK lacks
     * runtime permissions.
     */
    public void onRequirePermissions(Context context, String[] permissions) {
    }
}
