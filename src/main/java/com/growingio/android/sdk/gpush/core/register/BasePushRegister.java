/*
 * Stores the three credentials passed to authentication in protected fields that a channel
 * subclass reads later; until authentication runs they stay null.
 */
package com.growingio.android.sdk.gpush.core.register;

/**
 * Base of the channel adapters (PushRegisterFactory accepts a class whose direct superclass this
 * is): keeps the credentials for registerPush.
 */
public abstract class BasePushRegister implements IPushRegister {
    protected String mAppId;
    protected String mAppKey;
    protected String mAppSecret;

    @Override
    public void authentication(String appId, String appKey, String appSecret) {
        mAppId = appId;
        mAppKey = appKey;
        mAppSecret = appSecret;
    }
}
