/*
 * Logs the outcome of JPush tag, tag-check, alias and mobile-number operations through one shared,
 * process-wide instance. Each callback builds a short description of what was set and passes it to
 * report. report picks info or error level from the message's error code and labels the line with
 * the operation's sequence number.
 */
package com.prisavan.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.helper.Logger;

/**
 * Receives the results of JPush tag, alias and mobile-number operations from
 * MyJPushMessageReceiver and logs whether each succeeded (error code 0) and what it set.
 */
public class JPushEventHandler {
    private static final String TAG = "JPushEventHandler";
    /**
     * Created lazily on the first getInstance call; the synchronized method keeps two threads from
     * each creating one.
     */
    private static JPushEventHandler instance;

    public static synchronized JPushEventHandler getInstance() {
        if (instance == null) {
            instance = new JPushEventHandler();
        }
        return instance;
    }

    public void onTagOperator(Context context, JPushMessage message) {
        report("tags " + message.getTags(), message);
    }

    public void onCheckTagOperator(Context context, JPushMessage message) {
        report("check tag " + message.getCheckTag() + " bound=" + message.getTagCheckStateResult(), message);
    }

    public void onAliasOperator(Context context, JPushMessage message) {
        report("alias " + message.getAlias(), message);
    }

    public void onMobileNumberOperator(Context context, JPushMessage message) {
        report("mobile " + message.getMobileNumber(), message);
    }

    private void report(String what, JPushMessage message) {
        // Zero means success; any other code is logged at error level together with its value.
        if (message.getErrorCode() == 0) {
            Logger.i(TAG, "sequence " + message.getSequence() + ": " + what + " ok");
        } else {
            Logger.e(TAG, "sequence " + message.getSequence() + ": " + what + " failed, errorCode " + message.getErrorCode());
        }
    }
}
