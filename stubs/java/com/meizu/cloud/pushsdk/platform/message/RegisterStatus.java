// Stand-in for Meizu push's register result: the push id (token), empty when registering failed.
package com.meizu.cloud.pushsdk.platform.message;

public class RegisterStatus {
    private final String mPushId;

    public RegisterStatus(String pushId) {
        mPushId = pushId;
    }

    public String getPushId() {
        return mPushId;
    }

    @Override
    public String toString() {
        return "RegisterStatus{pushId=" + mPushId + '}';
    }
}
