/*
 * Adds a download-rate reading to the connectivity receiver. The rate comes from the device-wide
 * received-byte counter, sampled at each call and compared with the previous sample, so the result
 * depends on how often it is called.
 */
package com.prisavan.exoplayer;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.prisavan.vitamio.NetWorkChangeReceiver;

/**
 * Connectivity receiver of the video players: vitamio.NetWorkChangeReceiver (the 2-arg constructor registers it;
 * the listener hears -1 no network, 0 mobile, 1 Wi-Fi), with the download rate ExoVideoView shows.
 */
public class NetWorkReceiver extends NetWorkChangeReceiver {

    /**
     * These baselines are taken at construction, so the first call measures from when the receiver
     * was created.
     */
    private long lastRxBytes = TrafficStats.getTotalRxBytes();
    private long lastTime = SystemClock.elapsedRealtime();

    public NetWorkReceiver(Context context, NetworkChangeListener listener) {
        super(context, listener);
    }

    /**
     * Bytes received since the last call over the time passed, e.g. "128KB/s".
     */
    public CharSequence getNetworkSpeed() {
        long rx = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        // When TrafficStats is unsupported at either sample, the byte count is 0 and the result
        // reads 0KB/s.
        long bytes = rx == TrafficStats.UNSUPPORTED || lastRxBytes == TrafficStats.UNSUPPORTED ? 0 : rx - lastRxBytes;
        long millis = now - lastTime;
        // The baseline moves forward on every call, even when the counter is unsupported.
        lastRxBytes = rx;
        lastTime = now;
        // For example, 262144 bytes over 2000 ms gives 131072 B/s, shown as 128KB/s; a negative
        // byte count, such as after the counter resets, also gives 0.
        long perSecond = millis > 0 && bytes > 0 ? bytes * 1000 / millis : 0;
        if (perSecond >= 1024 * 1024) {
            // For example, 3145728 B/s gives 3.0MB/s; String.format uses the default locale, so
            // the decimal mark may be a comma.
            return String.format("%.1fMB/s", perSecond / 1024f / 1024f);
        }
        // Integer division truncates, so anything under 1024 B/s reads 0KB/s and 1535 B/s reads
        // 1KB/s.
        return perSecond / 1024 + "KB/s";
    }
}
