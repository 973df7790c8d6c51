/*
 * Passes a device id to a callback given at construction.
 */
package com.prisavan.utils;

import android.content.Context;

/**
 * Asks the device's advertising-id (OAID) service for its id. No OAID provider runs on this host,
 * so the callback gets an empty id and the caller falls back to its own stable id.
 */
public class DeviceIdFetcher {

    public interface Callback {
        void onResult(String deviceId);
    }

    private final Callback callback;

    public DeviceIdFetcher(Callback callback) {
        this.callback = callback;
    }

    public void fetch(Context context) {
        // The callback runs synchronously on the calling thread before fetch returns, so code
        // after fetch runs after it.
        callback.onResult("");
    }
}
