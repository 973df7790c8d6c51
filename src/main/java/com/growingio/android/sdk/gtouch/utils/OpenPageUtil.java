/*
 * Opens a link through the system's ACTION_VIEW handling, for example when the app leaves a popup
 * click to the SDK.
 */
package com.growingio.android.sdk.gtouch.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.growingio.android.sdk.common.log.Logger;
import com.growingio.android.sdk.gtouch.GTouchManager;

public class OpenPageUtil {
    private static final String TAG = "OpenPageUtil";

    /**
     * Opens url with ACTION_VIEW from the foreground activity (or the app, as a new task). An empty
     * url or one no app handles is only logged.
     */
    public static void showDetails(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Activity activity = GTouchManager.getInstance().getForegroundActivity();
        // With an activity context the new screen opens in the app's current task; without one,
        // the app context is used.
        Context context = activity != null ? activity : GTouchManager.getInstance().getAppContext();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (activity == null) {
            // Starting an activity from a non-activity context requires FLAG_ACTIVITY_NEW_TASK,
            // otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Logger.e(TAG, "No activity can open " + url);
        }
    }
}
