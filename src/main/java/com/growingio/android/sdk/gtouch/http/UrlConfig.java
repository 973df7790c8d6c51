/*
 * Picks the message host: a non-empty host from the touch config wins, otherwise a default read
 * once from a system property with a built-in fallback.
 */
package com.growingio.android.sdk.gtouch.http;

import android.text.TextUtils;

import com.growingio.android.sdk.gtouch.GTouchManager;

class UrlConfig {
    private static final String DEFAULT_HOST = System.getProperty("growingio.touch.messageHost", "https://messages.touch.example");

    static String host() {
        String host = GTouchManager.getInstance().getTouchConfig().getMessageHost();
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        return DEFAULT_HOST;
    }
}
