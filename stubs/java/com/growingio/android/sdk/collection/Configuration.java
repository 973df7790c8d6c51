// Stand-in for the GrowingIO core SDK's start-up configuration: a fluent holder read by the core.
package com.growingio.android.sdk.collection;

import com.growingio.android.sdk.deeplink.DeeplinkCallback;

public class Configuration {
    boolean trackAllFragments;
    boolean testMode;
    boolean debugMode;
    String channel;
    DeeplinkCallback deeplinkCallback;

    public Configuration trackAllFragments() {
        trackAllFragments = true;
        return this;
    }

    public Configuration setTestMode(boolean testMode) {
        this.testMode = testMode;
        return this;
    }

    public Configuration setDebugMode(boolean debugMode) {
        this.debugMode = debugMode;
        return this;
    }

    public Configuration setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public Configuration setDeeplinkCallback(DeeplinkCallback callback) {
        deeplinkCallback = callback;
        return this;
    }
}
