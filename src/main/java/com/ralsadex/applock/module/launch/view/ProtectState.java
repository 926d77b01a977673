/*
 * Stores one flag, applock_protect_pending, in GlobalPrefs. Each getInstance builds a new wrapper,
 * but every wrapper reads and writes the same stored key, so the flag survives restarts until
 * clearPending is called.
 */
package com.ralsadex.applock.module.launch.view;

import android.content.Context;

import globalpref.GlobalPrefs;

/** Whether the user left the guide for the home screen before protecting anything. */
public class ProtectState {

    private final GlobalPrefs prefs;

    private ProtectState(Context context) {
        prefs = GlobalPrefs.getInstance(context);
    }

    public static ProtectState getInstance(Context context) {
        return new ProtectState(context);
    }

    public boolean isPending() {
        return prefs.getBoolean("applock_protect_pending", false);
    }

    public void setPending() {
        prefs.putBoolean("applock_protect_pending", true);
    }

    public void clearPending() {
        prefs.putBoolean("applock_protect_pending", false);
    }
}
