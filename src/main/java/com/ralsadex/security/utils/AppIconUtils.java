/*
 * Reads an icon straight from a package file that need not be installed, and names a finding's
 * level from the app's resources.
 */
package com.ralsadex.security.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;

import com.zalvilor.security.R;

import bean.AppInfoBean;

public class AppIconUtils {

    /** The icon of the app in a package file, or null for a file that is no app. */
    public static Drawable getIcon(Context context, String path) {
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        if (info == null || info.applicationInfo == null) {
            return null;
        }
        ApplicationInfo app = info.applicationInfo;
        // Info parsed from an archive has no source paths, so pointing both at the file lets
        // loadIcon read the icon's resources from there.
        app.sourceDir = path;
        app.publicSourceDir = path;
        return app.loadIcon(context.getPackageManager());
    }

    /** The label of a finding's level: danger (3) or risk. */
    public static String getLevelText(int level) {
        // Any level other than AppInfoBean.LEVEL_DANGER, unknown values included, gets the risk
        // label.
        return com.ralsadex.security.MyApplication.context.getString(
                level == AppInfoBean.LEVEL_DANGER ? R.string.level_danger : R.string.level_risk);
    }
}
