// Stand-in for the GrowingIO core SDK's holder of its parts; all three are null until
// GrowingIO.startWithConfiguration has run.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class CoreInitialize {
    private static volatile GConfig sConfig;
    private static volatile CoreAppState sCoreAppState;
    private static volatile DeviceUUIDFactory sDeviceUUIDFactory;

    static void initialize(Application application, Configuration configuration) {
        sDeviceUUIDFactory = new DeviceUUIDFactory(application);
        sCoreAppState = new CoreAppState(application, configuration);
        sConfig = new GConfig(configuration);
    }

    public static GConfig config() {
        return sConfig;
    }

    public static CoreAppState coreAppState() {
        return sCoreAppState;
    }

    public static DeviceUUIDFactory deviceUUIDFactory() {
        return sDeviceUUIDFactory;
    }
}
