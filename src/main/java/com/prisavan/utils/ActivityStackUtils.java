/*
 * Keeps a process-wide list of activities in the order they were added. add ignores an activity
 * already present, and onDestroyed or remove takes it out.
 */
package com.prisavan.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The stack of live activities: BaseActivity adds itself when created and leaves when destroyed.
 */
public class ActivityStackUtils {

    /**
     * Static, so every caller shares one list for the whole process.
     */
    private static final List<Activity> stack = new ArrayList<>();

    public static void add(Activity activity) {
        // Duplicates are skipped, so a single remove always takes the activity out.
        if (!stack.contains(activity)) {
            stack.add(activity);
        }
    }

    public static void remove(Activity activity) {
        stack.remove(activity);
    }

    // Nothing to change: a saved activity is still alive and stays on the stack until destroyed.
    public static void onSaveInstanceState(Activity activity) {
    }

    /**
     * Destruction is the only event here that changes the list.
     */
    public static void onDestroyed(Activity activity) {
        remove(activity);
    }
}
