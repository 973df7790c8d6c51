/*
 * Registers and unregisters the Huawei push channel through HMSAgent. The first registerPush call
 * initializes HMSAgent and installs an activity lifecycle listener; when the first activity is
 * created, that listener connects HMSAgent and requests a token. Later registerPush calls only
 * request a token again. The token itself arrives in HuaweiPushAdapterReceiver, which stores it in
 * the static field that unregisterPush reads to delete the token and dispatch an unregister
 * command.
 */
package com.growingio.android.sdk.gpush.huawei;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gpush.core.PushChannel;
import com.growingio.android.sdk.gpush.core.message.PushCommandDispatcher;
import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.huawei.android.hms.agent.HMSAgent;
import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public class HuaweiPushRegister extends BasePushRegister {
    private static final String TAG = "HuaweiPushRegister";


    /**
     * Appended to each error log in this class so a failing result code can be looked up.
     */
    private static final String HUAWEI_PUSH_ERROR_CODE_LINK = "https://developer.huawei.com/consumer/cn/service/hms/catalog/huaweipush_agent.html?page=hmssdk_huaweipush_api_reference_errorcode";

    /**
     * Set on the first registerPush call and never cleared, so calling unregisterPush does not
     * cause the next registerPush to initialize again.
     */
    private boolean mIsRegister = false;
    private Context mContext;
    /**
     * Volatile so that a token written by the receiver callback is visible to whichever thread
     * later calls unregisterPush.
     */
    private static volatile String sPushToken;

    @Override
    public void registerPush(Context context) {
        mContext = context;
        final Application application;
        if (context instanceof Application) {
            application = (Application) context;
        } else {
            application = (Application) context.getApplicationContext();
        }

        if (mIsRegister) {
            getToken();
        } else {
            mIsRegister = true;
            // 初始化华为 HMSAgent
            HMSAgent.init(application);
            application.registerActivityLifecycleCallbacks(new ActivityLifecycleListener());
        }
    }


    @Override
    public void unregisterPush() {
        // mContext is set only by registerPush and the token only by setsPushToken, so calling
        // this before a token has arrived does nothing.
        if (mContext == null || TextUtils.isEmpty(sPushToken)) {
            return;
        }

        HMSAgent.Push.deleteToken(sPushToken, new DeleteTokenHandler() {
            @Override
            public void onResult(int i) {
                Logger.d(TAG, "Huawei push delete token end, code = " + i);
                // Only a zero result dispatches the unregister command; any other code is just
                // logged, and the stored token is kept.
                if (i == 0) {
                    PushCommandDispatcher.dispatchUnregisterCommand(mContext, PushChannel.HUAWEI);
                } else {
                    Logger.e(TAG, "Huawei push delete token ERROR! code is " + i + ". You can see " + HUAWEI_PUSH_ERROR_CODE_LINK);
                }
            }
        });

    }


    private static final class ActivityLifecycleListener implements Application.ActivityLifecycleCallbacks {
        /**
         * Since registerPush installs this listener only once, connect and the first getToken run
         * only for the first activity created.
         */
        private boolean mIsConnected = false;

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (mIsConnected) {
                return;
            }
            mIsConnected = true;

            // 连接华为推送服务
            HMSAgent.connect(activity, new ConnectHandler() {
                @Override
                public void onConnect(int i) {
                    Logger.d(TAG, "Huawei push connect end, code = " + i);
                    if (i != 0) {
                        Logger.e(TAG, "Huawei push connected ERROR! code is " + i + ". You can see " + HUAWEI_PUSH_ERROR_CODE_LINK);
                    }
                }
            });
            // 获取Token
            getToken();
        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {

        }

        @Override
        public void onActivityPaused(Activity activity) {

        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {

        }
    }


    /**
     * 获取token
     */
    private static void getToken() {
        // The handler receives only a status code; the token value itself is delivered separately
        // to HuaweiPushAdapterReceiver.onToken.
        HMSAgent.Push.getToken(new GetTokenHandler() {
            @Override
            public void onResult(int i) {
                Logger.d(TAG, "Huawei push get token end, code = " + i);
                if (i !=0){
                    Logger.e(TAG, "Huawei push get token ERROR! code is " + i + ". You can see " + HUAWEI_PUSH_ERROR_CODE_LINK);
                }
            }
        });
    }


    /**
     * {@link HuaweiPushAdapterReceiver} 中获取到 PushToken 会调用此方法
     *
     * @param pushToken 注册收到的 PushToken
     */
    static void setsPushToken(String pushToken) {
        HuaweiPushRegister.sPushToken = pushToken;
    }
}
