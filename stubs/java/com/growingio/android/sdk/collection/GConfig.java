// Stand-in for the GrowingIO core SDK's runtime config (CoreInitialize.config()): the app user id
// and the listener told when it changes.
package com.growingio.android.sdk.collection;

import android.text.TextUtils;

public class GConfig {
    final Configuration configuration;
    private volatile String mAppUserId;
    private OnConfigChangeListener mConfigChangeListener;

    GConfig(Configuration configuration) {
        this.configuration = configuration;
    }

    public String getAppUserId() {
        return mAppUserId;
    }

    public void setConfigChangeListener(OnConfigChangeListener listener) {
        mConfigChangeListener = listener;
    }

    /** Null and "" count the same; the listener hears only real changes. */
    void setAppUserId(String appUserId) {
        String old = mAppUserId;
        mAppUserId = TextUtils.isEmpty(appUserId) ? null : appUserId;
        if (!TextUtils.equals(old, mAppUserId) && mConfigChangeListener != null) {
            mConfigChangeListener.onUserIdChanged(mAppUserId);
        }
    }
}
