// Stand-in for Huawei's HMSAgent (HMS push). The HMS device service is absent here: the calls answer
// their handlers at once (0 once init has run, -1000 before), and no token is ever pushed to
// PushReceiver.onToken by a device.
package com.huawei.android.hms.agent;

import android.app.Activity;
import android.app.Application;

import com.huawei.android.hms.agent.common.handler.ConnectHandler;
import com.huawei.android.hms.agent.push.handler.DeleteTokenHandler;
import com.huawei.android.hms.agent.push.handler.GetTokenHandler;

public final class HMSAgent {
    /** Result code of a call made before init. */
    private static final int NOT_INITIALIZED = -1000;

    private static volatile Application sApplication;

    /**
     * Always returns true and checks nothing, not even a null application, unlike HMSAgent, whose
     * init returns false when it cannot set up.
     */
    public static boolean init(Application application) {
        sApplication = application;
        return true;
    }

    public static void connect(Activity activity, ConnectHandler handler) {
        handler.onConnect(resultCode());
    }

    private static int resultCode() {
        return sApplication == null ? NOT_INITIALIZED : 0;
    }

    public static final class Push {
        public static void getToken(GetTokenHandler handler) {
            handler.onResult(resultCode());
        }

        public static void deleteToken(String token, DeleteTokenHandler handler) {
            handler.onResult(resultCode());
        }
    }
}
