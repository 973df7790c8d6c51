/*
 * Registers and unregisters the app with MiPush using the id and key from BasePushRegister, and
 * routes the MiPush SDK's internal logging into the SDK Logger. Registration runs only in the main
 * process. The logger is installed in every process that calls registerPush, unless the
 * missing-key exception is thrown first.
 */
package com.growingio.android.sdk.gpush.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.growingio.android.sdk.gpush.core.utils.SystemUtil;
import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.MiPushClient;

public class XiaomiPushRegister extends BasePushRegister {
    private static final String TAG = "XiaomiPushRegister";

    private Context mContext;

    // 注册推送
    @Override
    public void registerPush(Context context) {
        // Stored before the process check, so a later unregisterPush uses this context even when
        // registration was skipped in this process.
        mContext = context;

        if (SystemUtil.isMainProcess(context)) {
            // The id and key are validated only in the main process. A missing value there throws
            // before MiPush is called and before the logger below is installed.
            if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
                throw new IllegalArgumentException("Please check your project has GPUSH_XIAOMI_APP_ID and GPUSH_XIAOMI_APP_KEY meta-data flag");
            }
            MiPushClient.registerPush(context, mAppId, mAppKey);
        }

        com.xiaomi.mipush.sdk.Logger.setLogger(context, new LoggerInterface() {
            @Override
            public void setTag(String s) {

            }

            @Override
            public void log(String s, Throwable throwable) {
                // Messages that come with a throwable go to error level and plain messages to
                // debug level; setTag is ignored.
                Logger.e(TAG, s, throwable);
            }

            @Override
            public void log(String s) {
                Logger.d(TAG, s);
            }
        });
    }

    // 取消注册推送
    @Override
    public void unregisterPush() {
        if (mContext == null) {
            return;
        }
        // Unlike the Meizu path, the unregister command is dispatched here, straight after the
        // MiPush call, rather than from a receiver callback.
        MiPushClient.unregisterPush(mContext);
        PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.XIAOMI);
    }


}
