/*
 * Helpers for formatting times with SimpleDateFormat, splitting a millisecond duration into hour,
 * minute and second, and showing or hiding the soft keyboard after a short delay.
 */
package com.prisavan.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TimeUtil2 {

    public static String formatTime(long millis, String patten) {
        // Each call makes a new formatter with the default locale and time zone. An invalid
        // pattern throws IllegalArgumentException.
        SimpleDateFormat sdf = new SimpleDateFormat(patten);
        Date date = new Date(millis);
        return sdf.format(date);
    }

    public static String formatTime(long millis) {
        return TimeUtil2.formatTime(millis, "yyyy-MM-dd HH:mm:ss");
    }

    public static String currentTime() {
        return TimeUtil2.formatTime(System.currentTimeMillis());
    }

    public static Map<String, Long> splitDuration(long duration) {
        Map<String, Long> result = new HashMap<String, Long>();
        // For example, 90061000 ms is 90061 s, giving second 1 and 1501 minutes, then minute 1 and
        // 25 hours. hour % 24 drops the whole day, leaving 1. Negative input yields negative
        // parts.
        long second = duration / 1000, minute = 0, hour = 0;
        minute = second / 60;
        second = second % 60;
        hour = minute / 60;
        minute = minute % 60;
        hour = hour % 24;
        result.put("hour", hour);
        result.put("minute", minute);
        result.put("second", second);
        return result;
    }

    public static void toggleKeyboard(final EditText editText, final String action) {
        // Each call builds a new single-thread executor that is shut down once the action has run;
        // the 10 ms delay runs the action off the UI thread.
        ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Only the exact string "open" shows the keyboard; any other non-null action hides
                // it.
                if (action.equals("open")) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_FORCED);
                } else {
                    // hidden keyboard
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 10, TimeUnit.MILLISECONDS);
        // shutdown does not cancel the task already scheduled, so the task still runs and the
        // thread then ends.
        executor.shutdown();
    }
}
