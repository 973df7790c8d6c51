/*
 * Looks up a local IPv4 address by scanning network interfaces, and reports connectivity from
 * ConnectivityManager.
 */
package com.prisavan.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's IP address and network state.
 */
public class IpUtils {

    /**
     * The first IPv4 address of an active interface other than loopback, or "" when there is none.
     */
    public static String getIpAddress() {
        try {
            // Interfaces are walked in the order the system lists them, and the first qualifying
            // address is returned.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(ni.getInetAddresses())) {
                    // Skips loopback and IPv6 addresses.
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Returns "" both when nothing matches and after a SocketException.
        return "";
    }

    // The active network, or null when there is none.
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns null when there is no active network.
        return cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // True only for an active network that is connected. A network that is still connecting
        // gives false.
        return info != null && info.isConnected();
    }
}
