/*
 * Builds the app-lock list by querying launcher activities and marking each app locked when
 * LockedAppDao has its package, and keeps an in-memory copy of the locked packages. load runs the
 * query on a new thread and delivers the list on the main thread. enableLock writes the enabled
 * setting and then refreshes that in-memory copy from the table.
 */
package com.ralsadex.applock.module.lock.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.applock.settings.SettingsManager;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppDao;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The app lock: loads the launchable apps, and keeps the set of locked packages that the lock
 * guards. Apps in the social and image categories (chats, photos) are recommended for locking.
 */
public class LockManager implements AppLoader {

    /**
     * One per process, created lazily under the class lock; it keeps the application context, so
     * no activity is held past its life.
     */
    private static LockManager instance;
    private final Context context;
    private final LockedAppDao lockDb;
    /**
     * Replaced as a whole and never changed in place, so the volatile write lets other threads see
     * a complete set; it is empty until reloadLock first runs.
     */
    private volatile Set<String> lockedPackages = Collections.emptySet();

    private LockManager(Context context) {
        this.context = context;
        lockDb = new LockedAppDao(context);
    }

    public static synchronized LockManager getInstance(Context context) {
        if (instance == null) {
            instance = new LockManager(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void load(final AppLoadCallback<AppInfo> callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread and nothing cancels it, so the callback fires even if
        // its screen has closed, and two calls may finish in either order.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<AppInfo> apps = loadApps();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(apps);
                    }
                });
            }
        }).start();
    }

    private List<AppInfo> loadApps() {
        PackageManager pm = context.getPackageManager();
        Set<String> locked = lockDb.getLockedPackages();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        List<AppInfo> apps = new ArrayList<>();
        // There is one result per launcher activity, so a package with two launcher entries
        // appears twice; only this app's own package is skipped.
        for (ResolveInfo info : pm.queryIntentActivities(launcher, 0)) {
            ApplicationInfo appInfo = info.activityInfo.applicationInfo;
            if (appInfo.packageName.equals(context.getPackageName())) {
                continue;
            }
            AppInfo app = new AppInfo();
            app.setName(String.valueOf(info.loadLabel(pm)));
            app.setPackageName(appInfo.packageName);
            app.setRecommended(appInfo.category == ApplicationInfo.CATEGORY_SOCIAL
                    || appInfo.category == ApplicationInfo.CATEGORY_IMAGE);
            app.setLocked(locked.contains(appInfo.packageName));
            // The check box starts at the stored state, so apps that are already locked show
            // ticked.
            app.setChecked(app.isLocked());
            apps.add(app);
        }
        return apps;
    }

    /** Switches the lock on and takes up the locked apps. */
    public void enableLock(Activity activity, boolean showTip) {
        SettingsManager.getInstance(context).setLockEnabled(true);
        reloadLock(activity);
    }

    /** Reads the locked apps again from the table. */
    public void reloadLock(Context context) {
        lockedPackages = new HashSet<>(lockDb.getLockedPackages());
    }
}
