// Stand-in for Xiaomi push's logger switch: the SDK's log lines go to the sink set here.
package com.xiaomi.mipush.sdk;

import android.content.Context;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;

public class Logger {
    private static volatile LoggerInterface sLogger;

    public static void setLogger(Context context, LoggerInterface logger) {
        // The sink is stored but never called, since this stub writes no log lines; Xiaomi's SDK
        // sends its own log output to it.
        sLogger = logger;
    }
}
