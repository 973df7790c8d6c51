package com.prisavan.exoplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.growingio.android.sdk.autoburry.VdsAgent;

/**
 * Connectivity receiver of the video players (the one copy of vitamio.NetWorkChangeReceiver, which
 * nothing uses). The 2-arg constructor registers it; the listener hears -1 (no network),
 * 0 (mobile) or 1 (Wi-Fi) when the state changes. getNetworkSpeed() gives the download rate since
 * the previous call.
 */
public class NetWorkReceiver extends BroadcastReceiver {

    public int networkState;
    public NetworkChangeListener listener;
    private Context context;
    private long lastRxBytes = TrafficStats.getTotalRxBytes();
    private long lastTime = SystemClock.elapsedRealtime();

    public NetWorkReceiver() {
    }

    public NetWorkReceiver(Context context, NetworkChangeListener listener) {
        this.context = context;
        this.listener = listener;
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void unregister() {
        try {
            if (context != null) context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bytes received since the last call over the time passed, e.g. "128KB/s".
     */
    public CharSequence getNetworkSpeed() {
        long rx = TrafficStats.getTotalRxBytes();
        long now = SystemClock.elapsedRealtime();
        long bytes = rx == TrafficStats.UNSUPPORTED || lastRxBytes == TrafficStats.UNSUPPORTED ? 0 : rx - lastRxBytes;
        long millis = now - lastTime;
        lastRxBytes = rx;
        lastTime = now;
        long perSecond = millis > 0 && bytes > 0 ? bytes * 1000 / millis : 0;
        if (perSecond >= 1024 * 1024) {
            return String.format("%.1fMB/s", perSecond / 1024f / 1024f);
        }
        return perSecond / 1024 + "KB/s";
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        NetworkInfo mobile = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo active = cm.getActiveNetworkInfo();
        boolean changed = false;
        if (active == null || !active.isConnected()) {
            if (networkState != -1) changed = true;
            networkState = -1;
        } else if (mobile != null && mobile.isConnected()) {
            if (networkState != 0) changed = true;
            networkState = 0;
        } else if (wifi != null && wifi.isConnected()) {
            if (networkState != 1) changed = true;
            networkState = 1;
        }
        if (listener != null && changed) {
            listener.onNetworkChanged(networkState);
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int state);
    }
}
