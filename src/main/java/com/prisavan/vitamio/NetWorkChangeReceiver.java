/*
 * Watches connectivity broadcasts and collapses them into a three-valued state: -1 for no
 * connection, 0 for mobile data, 1 for Wi-Fi. The listener is told only when that state changes,
 * so repeated broadcasts for the same network stay silent. The two-argument constructor registers
 * the receiver at once, and unregister takes it off again.
 */
package com.prisavan.vitamio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class NetWorkChangeReceiver extends BroadcastReceiver {

    /**
     * Starts at 0 like any int field, so a first broadcast that finds mobile data counts as no
     * change and is not reported, while a first one on Wi-Fi or with no network is.
     */
    public int networkState;
    public NetworkChangeListener listener;

    private Context context;


    public NetWorkChangeReceiver() {
    }

    public NetWorkChangeReceiver(Context context, final NetworkChangeListener listener) {

        this.context = context;
        this.listener = listener;
        // Registration happens in the constructor, so broadcasts can arrive before the caller has
        // stored this object. The no-argument constructor leaves context null, and unregister then
        // does nothing.
        this.context.registerReceiver(this, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 取消注册
     */
    public void unregister() {
        try {
            if (this.context != null) this.context.unregisterReceiver(this);
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        VdsAgent.onBroadcastReceiver(this, context, intent);
        try {
            // Waits 800 ms before reading connectivity, blocking the thread that delivers the
            // broadcast; an interrupt skips the whole check.
            Thread.sleep(800);

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) return;

            boolean shouldHandle = false;

            NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();

            // If the device reports neither a mobile nor a Wi-Fi network, the state is left as it
            // was and nothing is reported.
            if (wifiNetInfo == null && mobNetInfo == null) {
                return;
            }

            //当前网络未连接时
            if (netInfo == null || !netInfo.isConnected()) {
                //之前网络状态非断网
                if (networkState != -1) shouldHandle = true;
                networkState = -1;
            } else {
                boolean mobi = mobNetInfo != null && mobNetInfo.isConnected();
                boolean wifi = wifiNetInfo != null && wifiNetInfo.isConnected();

                // Mobile wins when both report connected. If the active network is connected but
                // neither of them is, the state is unchanged and shouldHandle stays false.
                if (mobi) {
                    // 改变过：从其他情况变为移动网络
                    if (networkState != 0) shouldHandle = true;
                    networkState = 0;
                } else if (wifi) {
                    // 改变过：从其他情况变为WIFI
                    if (networkState != 1) shouldHandle = true;
                    networkState = 1;
                }
            }

            if (listener != null && shouldHandle) {
                // 网络状态信息有所更改，通知监听者
                listener.onNetworkChanged(networkState);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public interface NetworkChangeListener {
        void onNetworkChanged(int state);
    }
}
