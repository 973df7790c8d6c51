/*
 * Receives MiPush callbacks, keeps the push core's own traffic and relays every callback except
 * notification arrival to other MiPush receivers declared in the same app. A register command
 * result with code 0 becomes a type-1 GPushCommand. A clicked notification whose content parses as
 * an OriginalPushMessage is dispatched as type 3, and a click that does not parse is relayed
 * instead. Relaying goes through forwardMessage. It first lets findOtherReceivers fill
 * mOtherReceivers by reflection, then calls the matching callback on every cached receiver, chosen
 * by the string constant that names the callback.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.HashMap;

public class XiaomiPushAdapterReceiver extends PushMessageReceiver {
    private static final String TAG = "XiaomiPushAdapterReceiver";

    /**
     * Action used to look up other receivers in this package; any found that extend
     * PushMessageReceiver get the relayed callbacks.
     */
    private static final String MIPUSH_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static final String XIAOMI_PUSH_ERROR_CODE_LINK = "https://dev.mi.com/console/doc/detail?pId=41#_2_1";

    /**
     * Cache of instantiated receivers keyed by class name. It lives as long as this receiver
     * instance, and each class is created at most once per instance because findOtherReceivers
     * skips names already present.
     */
    private HashMap<String, PushMessageReceiver> mOtherReceivers = new HashMap<>();

    /**
     * These callback-name constants are the switch labels in forwardMessage; a method string not
     * among them falls to the default branch and is not relayed.
     */
    private static final String onReceivePassThroughMessage = "onReceivePassThroughMessage";

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onReceivePassThroughMessage: " + miPushMessage.toString());
        forwardMessage(context, onReceivePassThroughMessage, miPushMessage);
    }

    private static final String onNotificationMessageClicked = "onNotificationMessageClicked";

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onNotificationMessageClicked: " + miPushMessage.toString());
        String content = miPushMessage.getContent();
        // Empty or unparseable content is treated as a notification meant for another receiver and
        // is relayed rather than dropped. Content that parses stays with the push core and is not
        // relayed.
        if (TextUtils.isEmpty(content)) {
            Logger.e(TAG, "onNotificationMessageClicked: MiPushMessage Content is NULL!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }
        OriginalPushMessage originalPushMessage = OriginalPushMessage.fromJson(content);
        if (originalPushMessage == null) {
            Logger.e(TAG, "onNotificationMessageClicked: json to OriginalPushMessage ERROR!");
            forwardMessage(context, onNotificationMessageClicked, miPushMessage);
            return;
        }
        originalPushMessage.setPushChannel(PushChannel.XIAOMI);
        originalPushMessage.setMessageType(3);
        PushMessageDispatcher.dispatch(context, originalPushMessage);
    }

    private static final String onNotificationMessageArrived = "onNotificationMessageArrived";

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Logger.d(TAG, "onNotificationMessageArrived: " + miPushMessage.toString());
    }

    private static final String onCommandResult = "onCommandResult";

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Logger.d(TAG, "onCommandResult: " + miPushCommandMessage.toString());
        if ("register".equals(miPushCommandMessage.getCommand())) {
            // Only a register command with result code 0 yields a GPushCommand, and narrowing the
            // long code to int is exact for 0. Failures are only logged. In both cases the result
            // is relayed afterwards, so other receivers also see register outcomes.
            if (miPushCommandMessage.getResultCode() == 0L) {
                GPushCommand command = new GPushCommand();
                command.setCommandType(1);
                command.setResultCode((int) miPushCommandMessage.getResultCode());
                command.setCommandArguments(miPushCommandMessage.getCommandArguments());
                command.setPushChannel(PushChannel.XIAOMI);
                PushCommandDispatcher.dispatch(context, command);
            } else {
                Logger.e(TAG, "Xiaomi push register ERROR! code is " + miPushCommandMessage.getResultCode() + ". You can see " + XIAOMI_PUSH_ERROR_CODE_LINK);
            }
        }
        forwardMessage(context, onCommandResult, miPushCommandMessage);
    }

    private static final String onReceiveMessage = "onReceiveMessage";

    @Override
    public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
        forwardMessage(context, onReceiveMessage, miPushMessage);
    }

    private static final String onReceiveRegisterResult = "onReceiveRegisterResult";

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        forwardMessage(context, onReceiveRegisterResult, miPushCommandMessage);
    }

    private static final String onRequirePermissions = "onRequirePermissions";

    @Override
    public void onRequirePermissions(Context context, String[] strings) {
        // The cast to Object makes the String[] a single varargs element, so objects[0] is the
        // whole array rather than its first string.
        forwardMessage(context, onRequirePermissions, (Object) strings);
    }

    /**
     * If the lookup throws, for example on a class that cannot be loaded or instantiated, nothing
     * is relayed for this callback, not even to receivers already cached. Each case casts
     * objects[0] to the type its callback expects, so callers pass exactly one argument of that
     * type.
     */
    private void forwardMessage(Context context, String method, final Object... objects) {
        try {
            findOtherReceivers(context);
        } catch (Exception e) {
            Logger.e(TAG, e);
            return;
        }
        for (PushMessageReceiver pushMessageReceiver : mOtherReceivers.values()) {
            switch (method) {
                case onReceivePassThroughMessage:
                    pushMessageReceiver.onReceivePassThroughMessage(context, (MiPushMessage) objects[0]);
                    break;
                case onNotificationMessageClicked:
                    pushMessageReceiver.onNotificationMessageClicked(context, (MiPushMessage) objects[0]);
                    break;
                case onNotificationMessageArrived:
                    pushMessageReceiver.onNotificationMessageArrived(context, (MiPushMessage) objects[0]);
                    break;
                case onReceiveMessage:
                    pushMessageReceiver.onReceiveMessage(context, (MiPushMessage) objects[0]);
                    break;
                case onReceiveRegisterResult:
                    pushMessageReceiver.onReceiveRegisterResult(context, (MiPushCommandMessage) objects[0]);
                    break;
                case onCommandResult:
                    pushMessageReceiver.onCommandResult(context, (MiPushCommandMessage) objects[0]);
                    break;
                case onRequirePermissions:
                    pushMessageReceiver.onRequirePermissions(context, (String[]) objects[0]);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Scans receivers registered in this package for the MiPush receive action, skipping this
     * class and names already cached. Each class is loaded with Class.forName and created through
     * its no-argument constructor. Only subclasses of PushMessageReceiver are kept, so other
     * classes are loaded again on every scan. An exception stops the scan partway and leaves
     * instances created before it in the cache.
     */
    private void findOtherReceivers(Context context) throws ClassNotFoundException, IllegalAccessException, InstantiationException {
        for (String className : SystemUtil.queryBroadcastReceiverClasses(context, MIPUSH_RECEIVE_MESSAGE, context.getPackageName())) {
            if (getClass().getName().equals(className)) {
                continue;
            }
            if (mOtherReceivers.get(className) != null) {
                continue;
            }
            Class<?> receiver = PushMessageReceiver.class;
            Class<?> clazz = Class.forName(className);
            if (receiver.isAssignableFrom(clazz)) {
                Logger.e(TAG, "Find other xiaomi push receiver: " + className);
                mOtherReceivers.put(className, (PushMessageReceiver) clazz.newInstance());
            }
        }
    }
}
