/*
 * Both methods ask the package manager and turn its NameNotFoundException into a plain result,
 * false or null, so the exception never reaches the caller.
 */
package com.ralsadex.security.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

/** Installed apps: whether one is there, and its icon. */
public class AppIconLoader {

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // Flags 0 request no extra details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The app's icon, or null when the app is not installed. */
    public static Drawable loadIcon(Context context, String packageName) {
        try {
            return context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
