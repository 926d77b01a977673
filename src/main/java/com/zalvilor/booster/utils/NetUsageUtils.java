/*
 * Scans every installed package with its requested permissions and counts those that ask for
 * internet plus fine or coarse location. The app itself is not counted. ModuleHub compares this
 * count with its net threshold on each pass.
 */
package com.zalvilor.booster.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.List;

/** Counts the other installed apps that may use the network and the device's location. */
public class NetUsageUtils {

    public static int getGpsUseCount(Context context) {
        int count = 0;
        for (PackageInfo info : context.getPackageManager().getInstalledPackages(PackageManager.GET_PERMISSIONS)) {
            // A package that requests no permissions has a null array and is skipped, as is this
            // app's own package.
            if (info.requestedPermissions == null || info.packageName.equals(context.getPackageName())) {
                continue;
            }
            List<String> permissions = Arrays.asList(info.requestedPermissions);
            // Only the requested permissions are checked, not whether they were granted. An app
            // asking for both location permissions still counts once.
            if (permissions.contains("android.permission.INTERNET")
                    && (permissions.contains("android.permission.ACCESS_FINE_LOCATION")
                    || permissions.contains("android.permission.ACCESS_COARSE_LOCATION"))) {
                count++;
            }
        }
        return count;
    }
}
