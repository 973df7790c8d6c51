// Stand-in for the GrowingIO core SDK: receives the parameters of a deep link the app was opened by.
package com.growingio.android.sdk.deeplink;

import java.util.Map;

public interface DeeplinkCallback {
    /**
     * @param params          the link's query parameters
     * @param error           0 on success
     * @param appAwakePassedTime milliseconds from the core SDK's start to the link's activity
     */
    void onReceive(Map<String, String> params, int error, long appAwakePassedTime);
}
