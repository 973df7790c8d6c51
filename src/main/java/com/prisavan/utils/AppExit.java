/*
 * Ends the app: kills the current process, then calls System.exit(1).
 */
package com.prisavan.utils;

import android.os.Process;

public class AppExit {

    public static void exitApp() {
        Process.killProcess(Process.myPid());
        System.exit(1);
    }
}
