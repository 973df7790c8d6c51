// Stand-in for the GrowingIO core SDK: one session id per process.
package com.growingio.android.sdk.collection;

import java.util.UUID;

public class SessionManager {
    private static final String SESSION_ID = UUID.randomUUID().toString();

    public static String getSessionId() {
        return SESSION_ID;
    }
}
