/*
 * Reads the current wifi connection's BSSID through the application context's WifiManager.
 */
package com.zalvilor.netsecurity.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkInfoUtils {

    /** The connected wifi network's BSSID, or "" off wifi. */
    public static String getNetworkId(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // A missing WifiManager, connection info or BSSID all give the empty string, so callers
        // never get null.
        WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
        return info == null || info.getBSSID() == null ? "" : info.getBSSID();
    }
}
