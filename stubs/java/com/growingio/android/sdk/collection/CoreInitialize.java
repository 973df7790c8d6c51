// Stand-in for the GrowingIO core SDK's holder of its parts (and the application, which the stand-in's
// requests ask whether the device is online); all are null until GrowingIO.startWithConfiguration has run.
package com.growingio.android.sdk.collection;

import android.app.Application;

public class CoreInitialize {
    private static volatile GConfig sConfig;
    private static volatile CoreAppState sCoreAppState;
    private static volatile DeviceUUIDFactory sDeviceUUIDFactory;
    private static volatile Application sApplication;

    static void initialize(Application application, Configuration configuration) {
        sApplication = application;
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

    public static Application application() {
        return sApplication;
    }
}
