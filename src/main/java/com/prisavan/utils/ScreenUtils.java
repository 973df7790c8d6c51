/*
 * Fills a new DisplayMetrics with the size and density of the activity window's default display
 * and returns it.
 */
package com.prisavan.utils;

import android.app.Activity;
import android.util.DisplayMetrics;

/**
 * Screen size of an activity's display.
 */
public class ScreenUtils {

    public static DisplayMetrics getDisplayMetrics(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
