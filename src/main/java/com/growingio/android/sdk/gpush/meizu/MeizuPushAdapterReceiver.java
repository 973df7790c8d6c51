/*
 * Bridges the Meizu push SDK's receiver callbacks into the push core. A registration status with a
 * push id becomes a type-1 GPushCommand, an unregistration status becomes an unregister command,
 * and a clicked notification whose custom content parses as an OriginalPushMessage is dispatched
 * as a type-3 message. Every broadcast first runs through the superclass. If it has an action, it
 * then goes to forwardMessage, which re-sends it to the app's other receivers for that action
 * unless it is a private message whose payload parses as an OriginalPushMessage.
 * selfDefineContentString picks that payload from the web URL, the "sk" parameter or the whole
 * parameter map. The callbacks with empty bodies do nothing.
 */
package com.growingio.android.sdk.gpush.meizu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

public class MeizuPushAdapterReceiver extends MzPushMessageReceiver {
    private static final String TAG = "MeizuPushAdapterReceiver";

    /**
     * Only appended to the registration-failure log message.
     */
    private static final String OPEN_FLYME = "http://open.flyme.cn";

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass routes the intent to the typed callbacks below first, and forwarding runs
        // afterwards. Forwarding needs a non-empty action because both its message check and the
        // receiver lookup are keyed on it.
        super.onReceive(context, intent);
        if (!TextUtils.isEmpty(intent.getAction())) {
            forwardMessage(context, intent);
        }
    }

    @Override
    @Deprecated
    public void onRegister(Context context, String s) {

    }

    @Override
    public void onMessage(Context context, String s) {

    }

    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {

    }

    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {

    }

    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        Logger.d(TAG, "onRegisterStatus: registerStatus = " + registerStatus);
        // An empty push id leaves no token to report, so the method logs and returns without
        // dispatching any register command.
        if (TextUtils.isEmpty(registerStatus.getPushId())) {
            Logger.e(TAG, "Meizu push register ERROR! Token is NULL! You can see " + OPEN_FLYME);
            return;
        }
        // The command carries result code 0 and the push id as its only argument, the same shape
        // the Xiaomi receiver builds from its command arguments.
        GPushCommand command = new GPushCommand();
        command.setResultCode(0);
        command.setCommandArguments(Collections.singletonList(registerStatus.getPushId()));
        command.setPushChannel(PushChannel.MEIZU);
        command.setCommandType(1);
        PushCommandDispatcher.dispatch(context, command);
    }

    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        // The unregister command is dispatched whatever the status reports; the status object is
        // not examined.
        PushCommandDispatcher.dispatchUnregisterCommand(context, PushChannel.MEIZU);
    }

    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {

    }

    @Override
    public void onPushStatus(Context context, PushSwitchStatus pushSwitchStatus) {

    }

    @Override
    public void onNotificationArrived(Context context, MzPushMessage mzPushMessage) {

    }

    @Override
    public void onNotificationClicked(Context context, MzPushMessage mzPushMessage) {
        Logger.d(TAG, "onNotificationClicked: mzPushMessage = " + mzPushMessage);

        // The custom content has to be JSON that OriginalPushMessage.fromJson accepts. An empty
        // string or a null result from fromJson ends the click handling after an error log, so
        // nothing is dispatched.
        String selfDefineContentString = mzPushMessage.getSelfDefineContentString();
        if (TextUtils.isEmpty(selfDefineContentString)) {
            Logger.e(TAG, "onNotificationClicked: SelfDefineContentString is NULL!");
            return;
        }
        OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(selfDefineContentString);
        if (originalPushMessage == null) {
            Logger.e(TAG, "onNotificationClicked: json to OriginalPushMessage ERROR!");
            return;
        }

        // The message is tagged with the Meizu channel and type 3 before it reaches the message
        // dispatcher.
        originalPushMessage.setPushChannel(PushChannel.MEIZU);
        originalPushMessage.setMessageType(3);
        PushMessageDispatcher.dispatch(context, originalPushMessage);
    }

    /**
     * Decides whether the push core keeps a raw intent or passes it on. Only the Meizu message
     * action with method extra "private" is inspected. If its pushMessage parcel yields content
     * that parses as an OriginalPushMessage, the method returns without forwarding. Every other
     * case falls through to the broadcast loop, including a missing parcel, empty content or
     * unparseable JSON.
     */
    private void forwardMessage(Context context, Intent intent) {
        if ("com.meizu.flyme.push.intent.MESSAGE".equals(intent.getAction()) && "private".equals(intent.getStringExtra("method"))) {

            MessageV3 messageV3 = intent.getParcelableExtra("pushMessage");
            if (messageV3 != null) {
                String selfDefineContentString = selfDefineContentString(messageV3.getWebUrl(), messageV3.getParamsMap());
                if (!TextUtils.isEmpty(selfDefineContentString)) {
                    OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(selfDefineContentString);
                    if (originalPushMessage != null) {
                        Logger.d(TAG, "This is GrowingIO push message");
                        return;
                    }
                }
            }
        }

        Logger.e(TAG, "forwardMessage action  = " + intent.getAction());
        // The intent is re-sent to each receiver in this package registered for the same action.
        // This class is skipped so the broadcast does not come back here. Setting the package and
        // class name makes each send target exactly one receiver, and the same Intent object is
        // retargeted on every pass.
        for (String className : SystemUtil.queryBroadcastReceiverClasses(context, intent.getAction(), context.getPackageName())) {
            if (getClass().getName().equals(className)) {
                continue;
            }
			intent.setPackage(context.getPackageName());
            intent.setClassName(context.getPackageName(), className);
            context.sendBroadcast(intent);
        }
    }

    /**
     * The web URL is used when it is non-empty, then the "sk" parameter, then the whole map
     * serialised as a JSON object. Example: an empty URL with params {"sk": ""} returns the string
     * {"sk":""}. An empty URL with null params returns null, which forwardMessage treats as empty.
     */
    private static String selfDefineContentString(String webUrl, Map<String, String> params) {
        String selfDefineContentString = webUrl;
        if (TextUtils.isEmpty(selfDefineContentString)) {
            if (params != null) {
                selfDefineContentString = params.get("sk");
                if (TextUtils.isEmpty(selfDefineContentString)) {
                    JSONObject jsonObject = new JSONObject(params);
                    selfDefineContentString = jsonObject.toString();
                }
            } else {
                selfDefineContentString = null;
            }
        }
        return selfDefineContentString;
    }

}
