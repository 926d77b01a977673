/*
 * Gives the rest of the app three ways into the app lock: a setup check that defers to
 * AppLockUtils, and two screen launches.
 */
package com.ralsadex.applock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;

/** The way into the app lock from the rest of the app. */
public class AppLockHelper {

    /** Set once its unlock password and recovery info are set up. */
    public static boolean isAppLockSet(Context context) {
        return AppLockUtils.isProtectInfoSet(context);
    }

    public static void enterAppLock(Activity activity) {
        activity.startActivity(new Intent(activity, AppListActivity.class));
    }

    public static void startAppLockSetup(Context context) {
        // Adds FLAG_ACTIVITY_NEW_TASK because the context may be an application or a service, and
        // Android refuses a plain startActivity from those; enterAppLock starts from an activity,
        // so it needs no flag.
        context.startActivity(new Intent(context, SplashSetProtectInfoActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
