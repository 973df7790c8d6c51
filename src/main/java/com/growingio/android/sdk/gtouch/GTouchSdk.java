/*
 * Reports this SDK's fixed name and version; the code 112 is the name 1.1.2 with its dots removed.
 */
package com.growingio.android.sdk.gtouch;

public class GTouchSdk {
    private static final String SDK_NAME = "GTouchSdk";

    public static String getVersionName() {
        return "1.1.2";
    }

    public static int getVersionCode() {
        return 112;
    }

    public static String getSdkName() {
        return SDK_NAME;
    }
}
