/*
 * Writes every popup callback to the log with its action and type. Load failures and timeouts go
 * to the error level and the rest to the debug level; it never takes over a click.
 */
package com.growingio.android.sdk.gtouch.config;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.listener.EventPopupListener;

/**
 * Logs each popup state; clicks are left to the SDK.
 */
public class DefaultEventPopupListener implements EventPopupListener {
    private static final String TAG = "EventPopupListener";

    @Override
    public void onLoadSuccess(String action, String type) {
        Logger.d(TAG, "onLoadSuccess: action = " + action + ", type = " + type);
    }

    @Override
    public void onLoadFailed(String action, String type, int errorCode, String errorMessage) {
        // errorCode is either one of the ErrorCode constants or the web view's own load error, as
        // EventPopupDialog passes it on.
        Logger.e(TAG, "onLoadFailed: action = " + action + ", type = " + type + ", errorCode = " + errorCode
                + ", errorMessage = " + errorMessage);
    }

    @Override
    public boolean onClicked(String action, String type, String clickActionType) {
        Logger.d(TAG, "onClicked: action = " + action + ", type = " + type + ", clickActionType = " + clickActionType);
        // False makes EventPopupDialog open the clicked url itself through OpenPageUtil; with true
        // the url would be left unopened.
        return false;
    }

    @Override
    public void onCancel(String action, String type) {
        Logger.d(TAG, "onCancel: action = " + action + ", type = " + type);
    }

    @Override
    public void onTimeout(String action, String type) {
        Logger.e(TAG, "onTimeout: action = " + action + ", type = " + type);
    }
}
