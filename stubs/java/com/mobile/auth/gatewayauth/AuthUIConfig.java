// Stand-in for Aliyun number auth's AuthUIConfig: the look of the one-click auth page (kept by setter name; no page is drawn here).
package com.mobile.auth.gatewayauth;

import java.util.HashMap;
import java.util.Map;

/**
 * Setters store each value in a map under the setter's own name, and only get by name reads it
 * back, whereas Aliyun's AuthUIConfig keeps typed fields read through one getter each, such as
 * getLogBtnText, and has no lookup by name.
 */
public class AuthUIConfig {
    private final Map<String, Object> values;

    private AuthUIConfig(Map<String, Object> values) {
        this.values = new HashMap<>(values);
    }

    /** A value by its setter's name without "set", e.g. "logBtnText" or "appPrivacyOne.url". */
    public Object get(String name) {
        // A name that was never set gives null here, so a test must use exactly the key its setter
        // wrote, such as "appPrivacyColor.baseColor".
        return values.get(name);
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();

        private Builder put(String name, Object value) {
            values.put(name, value);
            return this;
        }

        public Builder setAppPrivacyOne(String name, String url) {
            put("appPrivacyOne.name", name);
            return put("appPrivacyOne.url", url);
        }

        public Builder setAppPrivacyTwo(String name, String url) {
            put("appPrivacyTwo.name", name);
            return put("appPrivacyTwo.url", url);
        }

        public Builder setAppPrivacyColor(int baseColor, int protocolColor) {
            put("appPrivacyColor.baseColor", baseColor);
            return put("appPrivacyColor.protocolColor", protocolColor);
        }

        public Builder setAuthPageActIn(String enterAnim, String exitAnim) {
            put("authPageActIn.enterAnim", enterAnim);
            return put("authPageActIn.exitAnim", exitAnim);
        }

        public Builder setAuthPageActOut(String enterAnim, String exitAnim) {
            put("authPageActOut.enterAnim", enterAnim);
            return put("authPageActOut.exitAnim", exitAnim);
        }

        public Builder setPrivacyState(boolean value) {
            return put("privacyState", value);
        }

        public Builder setCheckboxHidden(boolean value) {
            return put("checkboxHidden", value);
        }

        public Builder setNavReturnImgPath(String value) {
            return put("navReturnImgPath", value);
        }

        public Builder setPrivacyMargin(int value) {
            return put("privacyMargin", value);
        }

        public Builder setPrivacyBefore(String value) {
            return put("privacyBefore", value);
        }

        public Builder setLogBtnBackgroundPath(String value) {
            return put("logBtnBackgroundPath", value);
        }

        public Builder setLogBtnMarginLeftAndRight(int value) {
            return put("logBtnMarginLeftAndRight", value);
        }

        public Builder setPrivacyOffsetY_B(int value) {
            return put("privacyOffsetY_B", value);
        }

        public Builder setLogBtnHeight(int value) {
            return put("logBtnHeight", value);
        }

        public Builder setSloganText(String value) {
            return put("sloganText", value);
        }

        public Builder setNumFieldOffsetY(int value) {
            return put("numFieldOffsetY", value);
        }

        public Builder setSloganOffsetY(int value) {
            return put("sloganOffsetY", value);
        }

        public Builder setSloganTextSize(int value) {
            return put("sloganTextSize", value);
        }

        public Builder setSwitchAccTextColor(int value) {
            return put("switchAccTextColor", value);
        }

        public Builder setSwitchAccText(String value) {
            return put("switchAccText", value);
        }

        public Builder setLogBtnWidth(int value) {
            return put("logBtnWidth", value);
        }

        public Builder setSwitchAccTextSize(int value) {
            return put("switchAccTextSize", value);
        }

        public Builder setNumberColor(int value) {
            return put("numberColor", value);
        }

        public Builder setLogBtnTextSize(int value) {
            return put("logBtnTextSize", value);
        }

        public Builder setNumberSize(int value) {
            return put("numberSize", value);
        }

        public Builder setStatusBarColor(int value) {
            return put("statusBarColor", value);
        }

        public Builder setNavColor(int value) {
            return put("navColor", value);
        }

        public Builder setLogBtnText(String value) {
            return put("logBtnText", value);
        }

        public Builder setNavText(String value) {
            return put("navText", value);
        }

        public Builder setStatusBarUIFlag(int value) {
            return put("statusBarUIFlag", value);
        }

        public Builder setLightColor(boolean value) {
            return put("lightColor", value);
        }

        public Builder setVendorPrivacyPrefix(String value) {
            return put("vendorPrivacyPrefix", value);
        }

        public Builder setVendorPrivacySuffix(String value) {
            return put("vendorPrivacySuffix", value);
        }

        public Builder setLogoImgPath(String value) {
            return put("logoImgPath", value);
        }

        public Builder setScreenOrientation(int value) {
            return put("screenOrientation", value);
        }

        public AuthUIConfig create() {
            return new AuthUIConfig(values);
        }
    }
}
