/*
 * Answers two app-lock checks: whether usage access is granted and, through SettingsManager,
 * whether the protect info has been set.
 */
package com.ralsadex.applock;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import com.ralsadex.applock.settings.SettingsManager;

public class AppLockUtils {

    /** The lock sees which app is in front through usage access, which the user grants. */
    public static boolean isPermissionGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // Checks this app's own uid and package without throwing; any mode other than
        // MODE_ALLOWED, including the default mode, reads as not granted.
        return appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(),
                context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    public static boolean isProtectInfoSet(Context context) {
        return SettingsManager.getInstance(context).isProtectInfoSet();
    }
}
