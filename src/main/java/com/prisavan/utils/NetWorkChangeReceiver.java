/*
 * Turns a connectivity broadcast into a single network type and hands it to an optional listener.
 * onReceive reads the mobile, Wi-Fi and active network states from ConnectivityManager, decides on
 * a type, stores it in the public networkType field and then calls the listener with that value.
 */
package com.prisavan.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.growingio.android.sdk.autoburry.VdsAgent;

public class NetWorkChangeReceiver extends BroadcastReceiver {
  public interface NetworkChangeListener {
    void onNetworkChanged(int networkType);
  }

  /**
   * Set by the owner before broadcasts arrive; when null the type is still stored but no one is
   * notified.
   */
  public NetworkChangeListener listener;
  public int networkType;

  @Override
  public void onReceive(Context context, Intent intent) {
    VdsAgent.onBroadcastReceiver(this, context, intent);
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivityManager == null) {
      return;
    }
    NetworkInfo mobNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();

    if (mobNetInfo != null || wifiNetInfo != null) {
      if (mobNetInfo != null || wifiNetInfo != null) {

        // With no active network, or an active one that is not connected, the type becomes -1.
        if (activeNetInfo == null || !activeNetInfo.isConnected()) {
          networkType = -1;
        } else {
          // Mobile is checked first, so it wins when both report connected; if neither does,
          // networkType keeps whatever it held before, initially 0.
          if (mobNetInfo != null && mobNetInfo.isConnected()) {
            networkType = ConnectivityManager.TYPE_MOBILE;
          } else if (wifiNetInfo != null && wifiNetInfo.isConnected()) {
            networkType = ConnectivityManager.TYPE_WIFI;
          }
        }
      }
      if (listener != null) {
        listener.onNetworkChanged(networkType);
      }
    }
  }
}
