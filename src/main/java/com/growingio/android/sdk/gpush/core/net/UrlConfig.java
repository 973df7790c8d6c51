/*
 * Resolves the two server hosts used by HttpClient. A non-empty host in the push config wins.
 * Otherwise a default is used, read from a JVM system property, with a built-in value when the
 * property is absent.
 */
package com.growingio.android.sdk.gpush.core.net;

import android.text.TextUtils;

import com.growingio.android.sdk.gpush.core.GPushManager;

class UrlConfig {
    /**
     * These are read once when the class loads, so setting the system property afterwards has no
     * effect.
     */
    private static final String MESSAGE_HOST = System.getProperty("growingio.push.messageHost", "https://messages.growingio.com");
    private static final String TRACK_HOST =  System.getProperty("growingio.push.trackHost", "https://api.growingio.com");

    static String trackHost() {
        String trackHost = GPushManager.getInstance().getPushConfig().getTrackHost();
        // An empty string counts as unset and falls back to the default.
        if (!TextUtils.isEmpty(trackHost)) {
            return trackHost;
        } else {
            return TRACK_HOST;
        }
    }

    static String messageHost() {
        String messageHost = GPushManager.getInstance().getPushConfig().getMessageHost();
        if (!TextUtils.isEmpty(messageHost)) {
            return messageHost;
        } else {
            return MESSAGE_HOST;
        }
    }

}
