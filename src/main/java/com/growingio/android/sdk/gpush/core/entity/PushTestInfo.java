/*
 * Collects device and account details through a builder and turns them into a JSON object string.
 * Each builder setter stores one value and returns the builder for chaining. build copies the
 * values into final fields, so a built object does not change when the builder is changed later.
 */
package com.growingio.android.sdk.gpush.core.entity;

import com.growingio.android.sdk.common.log.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Device details uploaded for a push test, sent as JSON with one key per field.
 */
public class PushTestInfo {
    private static final String TAG = "PushTestInfo";

    private final String authToken;
    private final String userId;
    private final String appVersion;
    private final String sdkVersion;
    private final String brand;
    private final String channelName;
    private final String regId;
    private final String deviceId;
    private final String productId;

    /**
     * Builder fields that were never set stay null here.
     */
    private PushTestInfo(Builder builder) {
        authToken = builder.authToken;
        userId = builder.userId;
        appVersion = builder.appVersion;
        sdkVersion = builder.sdkVersion;
        brand = builder.brand;
        channelName = builder.channelName;
        regId = builder.regId;
        deviceId = builder.deviceId;
        productId = builder.productId;
    }

    public String toJsonString() {
        // On Android's JSONObject, putting a null value removes the key, so fields that were never
        // set are left out of the text rather than written as null.
        JSONObject json = new JSONObject();
        try {
            json.put("authToken", authToken);
            json.put("userId", userId);
            json.put("appVersion", appVersion);
            json.put("sdkVersion", sdkVersion);
            json.put("brand", brand);
            json.put("channelName", channelName);
            json.put("regId", regId);
            json.put("deviceId", deviceId);
            json.put("productId", productId);
        } catch (JSONException e) {
            Logger.e(TAG, e);
        }
        return json.toString();
    }

    /**
     * A setter may be called more than once and the last value wins; build can be called
     * repeatedly to make independent objects.
     */
    public static final class Builder {
        private String authToken;
        private String userId;
        private String appVersion;
        private String sdkVersion;
        private String brand;
        private String channelName;
        private String regId;
        private String deviceId;
        private String productId;

        public Builder setAuthToken(String authToken) {
            this.authToken = authToken;
            return this;
        }

        public Builder setUserId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            this.appVersion = appVersion;
            return this;
        }

        public Builder setSdkVersion(String sdkVersion) {
            this.sdkVersion = sdkVersion;
            return this;
        }

        public Builder setBrand(String brand) {
            this.brand = brand;
            return this;
        }

        public Builder setChannelName(String channelName) {
            this.channelName = channelName;
            return this;
        }

        public Builder setRegId(String regId) {
            this.regId = regId;
            return this;
        }

        public Builder setDeviceId(String deviceId) {
            this.deviceId = deviceId;
            return this;
        }

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public PushTestInfo build() {
            return new PushTestInfo(this);
        }
    }
}
