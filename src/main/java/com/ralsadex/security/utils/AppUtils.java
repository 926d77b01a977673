/*
 * Reads this app's own package name and version name from the context it is given.
 */
package com.ralsadex.security.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtils {

    /** The installed version name, or "" when the package manager does not know it. */
    public static String getAppVersion(Context context) {
        try {
            // versionName is null when the manifest sets none, so both that case and a failed
            // lookup give an empty string.
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
