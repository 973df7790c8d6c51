/*
 * Registers and unregisters the app with the Meizu push SDK, using the app id and key held by
 * BasePushRegister.
 */
package com.growingio.android.sdk.gpush.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.growingio.android.sdk.gpush.core.register.BasePushRegister;
import com.meizu.cloud.pushsdk.PushManager;

public class MeizuPushRegister extends BasePushRegister {

    private Context mContext;

    @Override
    public void registerPush(Context context) {
        // Kept because unregisterPush takes no arguments; until registerPush has run,
        // unregisterPush returns without calling the SDK.
        mContext = context;

        if (TextUtils.isEmpty(mAppId) || TextUtils.isEmpty(mAppKey)) {
            throw new IllegalArgumentException("Please check your project has GPUSH_MEIZU_APP_ID and GPUSH_MEIZU_APP_KEY meta-data flag");
        }

        PushManager.register(mContext, mAppId, mAppKey);
    }

    @Override
    public void unregisterPush() {
        if (mContext == null) {
            return;
        }
        PushManager.unRegister(mContext, mAppId, mAppKey);
    }
}
