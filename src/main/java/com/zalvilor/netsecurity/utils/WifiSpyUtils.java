/*
 * Reads both values from GlobalPrefs through the application's static context. Nothing is cached,
 * so each call returns the value stored at that moment.
 */
package com.zalvilor.netsecurity.utils;

import com.ralsadex.security.MyApplication;

import globalpref.GlobalPrefs;

/**
 * The wifi-spy check's state: whether it is on for a network, and its last verdict (1 safe,
 * 2 risk, 0 none yet).
 */
public class WifiSpyUtils {

    private static final WifiSpyUtils instance = new WifiSpyUtils();

    public static WifiSpyUtils getInstance() {
        return instance;
    }

    public boolean isSpyOn(String networkId) {
        // The key is built per network, so an id X reads wifi_spy_on_X. An unset key means off.
        return GlobalPrefs.getInstance(MyApplication.context).getBoolean("wifi_spy_on_" + networkId, false);
    }

    public int getSpyState() {
        return GlobalPrefs.getInstance(MyApplication.context).getInt("wifi_spy_state", 0);
    }
}
