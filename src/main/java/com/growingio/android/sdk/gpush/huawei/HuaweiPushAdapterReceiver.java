/*
 * Receives the push token from the Huawei PushReceiver callback and feeds it to two places. One is
 * a register command dispatched through PushCommandDispatcher, with the token as its single
 * argument. The other is the static token that HuaweiPushRegister keeps for unregistering later.
 */
package com.growingio.android.sdk.gpush.huawei;

import android.content.Context;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.GPushCommand;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.huawei.hms.support.api.push.PushReceiver;

import java.util.Collections;

/**
 * 华为的 PushReceiver 实现
 */
public class HuaweiPushAdapterReceiver extends PushReceiver {
    private static final String TAG = "HuaweiPushAdapterReceiver";

    public HuaweiPushAdapterReceiver() {
        super();
    }


    @Override
    public void onToken(Context context, String token) {
        Logger.d(TAG, "Push Token:" + token);
        // Token 回调回来手动发送一个注册Command
        GPushCommand command = new GPushCommand();
        command.setCommandType(1);
        command.setResultCode(0);
        command.setCommandArguments(Collections.singletonList(token));
        command.setPushChannel(PushChannel.HUAWEI);
        PushCommandDispatcher.dispatch(context, command);

        // The token is stored after dispatching, and HuaweiPushRegister.unregisterPush returns
        // early until this has run with a non-empty token.
        HuaweiPushRegister.setsPushToken(token);
    }

}
