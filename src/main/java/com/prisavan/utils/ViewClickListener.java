/*
 * Debounces clicks: onClick passes a click to onViewClick only when at least 1000 ms of
 * elapsedRealtime have gone by since the last click it passed on. Dropped clicks do not restart
 * the wait.
 */
package com.prisavan.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores a second click within 1 s, so a double tap acts once.
 */
public abstract class ViewClickListener implements View.OnClickListener {
    private static final long MIN_INTERVAL = 1000;
    /**
     * Starting one interval below zero lets the very first click through, because elapsedRealtime
     * is never negative.
     */
    private long lastClickTime = -MIN_INTERVAL;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_INTERVAL) {
            lastClickTime = now;
            onViewClick(v);
        }
    }

    public abstract void onViewClick(View v);
}
