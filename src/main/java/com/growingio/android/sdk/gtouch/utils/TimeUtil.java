/*
 * Both clocks build on SystemClock.elapsedRealtime, which changes to the device clock do not move.
 * Server time is kept as an offset, so it keeps running between server replies.
 */
package com.growingio.android.sdk.gtouch.utils;

import android.os.SystemClock;

import java.util.TimeZone;

/**
 * Two clocks: the measuring clock (elapsed time since boot, for timeouts) and the server clock (the
 * last server time received, advanced by elapsed time; the device clock until one arrives).
 */
public class TimeUtil {
    private static final long ONE_DAY_MS = 24L * 60 * 60 * 1000;

    /** Server time minus elapsed time when the server time arrived; 0 = none yet. */
    private static volatile long sServerTimeOffset;

    public static long getMeasuringTime() {
        return SystemClock.elapsedRealtime();
    }

    public static void setServerCurrentTime(long serverTime) {
        // Example: server time 1,000,000 received at elapsed 200 gives offset 999,800; at elapsed
        // 250 the server clock reads 1,000,050.
        sServerTimeOffset = serverTime - SystemClock.elapsedRealtime();
    }

    public static long getServerCurrentTime() {
        // The volatile is read once, so the zero check and the sum use the same value.
        long offset = sServerTimeOffset;
        return offset == 0 ? System.currentTimeMillis() : SystemClock.elapsedRealtime() + offset;
    }

    /**
     * True when today (server time, local calendar) is at least days calendar days after the day of
     * timestamp. With days 0 it is always true; a timestamp of 0 (never) is always long past.
     */
    public static boolean isAfterDayContrast(long timestamp, long days) {
        return dayNumber(getServerCurrentTime()) - dayNumber(timestamp) >= days;
    }

    private static long dayNumber(long time) {
        // Adding the zone offset makes the division count local midnights: 23:00 on one day and
        // 01:00 on the next differ by one day.
        return (time + TimeZone.getDefault().getOffset(time)) / ONE_DAY_MS;
    }
}
