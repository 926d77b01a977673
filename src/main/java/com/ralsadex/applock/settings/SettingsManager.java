/*
 * Wraps GlobalPrefs with the app lock's keys. getInstance returns a new wrapper on every call, and
 * because all state is in the stored preferences, wrappers made at different times agree. Every
 * flag reads false until it is written.
 */
package com.ralsadex.applock.settings;

import android.content.Context;

import globalpref.GlobalPrefs;

/** The app lock's settings, kept in GlobalPrefs. */
public class SettingsManager {

    private final GlobalPrefs prefs;

    private SettingsManager(Context context) {
        prefs = GlobalPrefs.getInstance(context);
    }

    public static SettingsManager getInstance(Context context) {
        return new SettingsManager(context);
    }

    /** True until the recommend guide has been finished once. */
    public boolean isFirstLaunch() {
        // Reads the flag that setGuideFinished writes, so passing false there makes the guide
        // count as a first launch again.
        return !prefs.getBoolean("applock_guide_finished", false);
    }

    public void setGuideFinished(boolean finished) {
        prefs.putBoolean("applock_guide_finished", finished);
    }

    public void setPermissionDialogShown(boolean shown) {
        prefs.putBoolean("applock_permission_dialog_shown", shown);
    }

    public boolean isPermissionRequested() {
        return prefs.getBoolean("applock_permission_requested", false);
    }

    /** Marks the first permission result as told; isPermissionRequested reads the same key. */
    public void setProtectInfoShown(boolean shown) {
        prefs.putBoolean("applock_permission_requested", shown);
    }

    /** The protected packages, each followed by '#'. */
    public void setProtectedApps(String packages) {
        // Stores the string exactly as given, for example pkg.one#pkg.two# for two apps; nothing
        // here parses or checks it.
        prefs.putString("applock_protected_apps", packages);
    }

    /** Whether the unlock password and its recovery info have been set up. */
    public boolean isProtectInfoSet() {
        return prefs.getBoolean("applock_protect_info_set", false);
    }

    public void setLockEnabled(boolean enabled) {
        prefs.putBoolean("applock_enabled", enabled);
    }
}
