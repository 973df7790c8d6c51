/*
 * Static helpers, one per stage, that each write a tagged line to the GTouchDebug log. They keep
 * no state, so calling or skipping one changes only the log.
 */
package com.growingio.android.sdk.gtouch.utils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.config.GTouchConfig;
import com.growingio.android.sdk.gtouch.data.entity.TouchEventConfig;

/**
 * Logs each stage of the popup flow, so a debug build shows where a popup stopped. Lines go through
 * Logger.d, which prints only with the debug logger (GTouchConfig debugEnable).
 */
public class DebugTrackHelper {
    private static final String TAG = "GTouchDebug";

    public static void initStage(GTouchConfig config) {
        // The config is printed through its toString.
        Logger.d(TAG, "[init] " + config);
    }

    public static void appOpenEventStage() {
        Logger.d(TAG, "[appOpen] app open event tracked");
    }

    public static void parseDataStage(TouchEventConfig config) {
        // config must be non-null; its lists are never null, so only the config itself matters.
        Logger.d(TAG, "[parseData] " + config.getPopupWindows().size() + " popup(s), "
                + config.getBanners().size() + " banner(s)");
    }

    public static void enableEventPopupStage(boolean enable, boolean generateAppOpenEvent) {
        Logger.d(TAG, "[enableEventPopup] enable = " + enable + ", generateAppOpenEvent = " + generateAppOpenEvent);
    }

    public static void hitEventPopupStage(String popupName) {
        Logger.d(TAG, "[hitEventPopup] " + popupName);
    }

    public static void exceptionStage(String message) {
        // Uses the debug level like the other stages, so exception lines are hidden too without
        // the debug logger.
        Logger.d(TAG, "[exception] " + message);
    }
}
