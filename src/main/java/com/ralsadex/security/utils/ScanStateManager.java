/*
 * A shared instance that clears the stored scanning flag through SharedPrefsUtil. start always
 * clears it, while stop clears it only after init has given it a context.
 */
package com.ralsadex.security.utils;

import android.content.Context;

/**
 * Keeps the stored scanning mark true to the service: a scan cut short when the process died
 * leaves the mark set, so starting clears it; stopping the service ends any scan it ran.
 */
public class ScanStateManager {

    private static final ScanStateManager instance = new ScanStateManager();
    private Context context;

    public static ScanStateManager getInstance() {
        return instance;
    }

    public void init(Context context) {
        // Keeping the application context means no activity is held.
        this.context = context.getApplicationContext();
    }

    public void start() {
        SharedPrefsUtil.getInstance().setSecurityInScanningState(false);
    }

    public void stop() {
        if (context != null) {
            SharedPrefsUtil.getInstance().setSecurityInScanningState(false);
        }
    }
}
