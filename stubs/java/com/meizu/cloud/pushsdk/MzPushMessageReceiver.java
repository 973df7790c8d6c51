// Stand-in for Meizu (Flyme) push's receiver base. The Flyme push service is absent; a broadcast of
// the action com.meizu.flyme.push.intent.MESSAGE sent as the service would send it reaches the
// callbacks by its extra "method": "register_status" (extra "pushId": onRegisterStatus),
// "unregister_status" (onUnRegisterStatus) or "notification_clicked" (extra "content", the
// self-defined content: onNotificationClicked).
package com.meizu.cloud.pushsdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

public abstract class MzPushMessageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String method = intent.getStringExtra("method");
        if ("register_status".equals(method)) {
            onRegisterStatus(context, new RegisterStatus(intent.getStringExtra("pushId")));
        } else if ("unregister_status".equals(method)) {
            onUnRegisterStatus(context, new UnRegisterStatus());
        } else if ("notification_clicked".equals(method)) {
            onNotificationClicked(context, new MzPushMessage(intent.getStringExtra("content")));
        }
    }

    public abstract void onRegister(Context context, String pushId);

    public abstract void onMessage(Context context, String message);

    public abstract void onUnRegister(Context context, boolean success);

    public abstract void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus);

    public abstract void onRegisterStatus(Context context, RegisterStatus registerStatus);

    public abstract void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus);

    public abstract void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus);

    public abstract void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus);

    /**
     * This stub's onReceive never calls this method. Meizu's receiver calls it when a notification
     * is shown. onRegister, onMessage, onPushStatus and the tag and alias callbacks are also never
     * reached here.
     */
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {
    }

    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
    }
}
