// Stand-in for the GrowingIO core SDK's log sink, set with Logger.setLogger.
package com.growingio.android.sdk.common.log;

public interface ILogger {
    void d(String tag, String message);

    void e(String tag, String message, Throwable throwable);
}
