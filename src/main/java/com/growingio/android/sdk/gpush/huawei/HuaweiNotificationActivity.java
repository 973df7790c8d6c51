/*
 * Turns a Huawei push notification click into a dispatched push message. The launching intent's
 * data URI carries the message as JSON in its pushMessage query parameter. That JSON is parsed
 * into an OriginalPushMessage, tagged with the Huawei channel and a message type, and handed to
 * PushMessageDispatcher.
 */
package com.growingio.android.sdk.gpush.huawei;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.OriginalPushMessage;
import com.growingio.android.sdk.gpush.core.message.PushMessageDispatcher;

/**
 * 华为推送的通知点击跳转
 */
public class HuaweiNotificationActivity extends Activity {
    private static final String TAG = "HuaweiNotificationActivity";
    private static final String KEY_PUSH_MESSAGE = "pushMessage";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity shows no UI: it dispatches the message and then finishes within the same
        // onCreate call.
        handleIntent();
        finish();
    }

    private void handleIntent() {
        Uri data = getIntent().getData();
        // Without a data URI there is nothing to parse, so this returns without logging, unlike
        // the two failure cases below.
        if (data == null) {
            return;
        }
        String pushMessage = data.getQueryParameter(KEY_PUSH_MESSAGE);
        if (TextUtils.isEmpty(pushMessage)) {
            Logger.e(TAG, "onNotificationClicked pushMessage is NULL!");
            return;
        }

        OriginalPushMessage message = OriginalPushMessage.fromJson(pushMessage);
        if (message == null) {
            Logger.e(TAG, "onNotificationClicked json to OriginalPushMessage ERROR!");
            return;
        }

        message.setPushChannel(PushChannel.HUAWEI);
        // 通知点击类型
        message.setMessageType(3);
        PushMessageDispatcher.dispatch(HuaweiNotificationActivity.this, message);
    }
}
