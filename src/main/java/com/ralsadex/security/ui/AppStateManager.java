/*
 * One eagerly created instance reacts to packages being installed and removed. On install, the
 * engine scans just that package, and only a non-null result is added to RiskStateHolder and
 * triggers a refresh. On removal, the finding and that package's notifications are dropped and a
 * refresh always runs. Refresh reads the holder's current state and count and passes both to the
 * ongoing notification.
 */
package com.ralsadex.security.ui;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.utils.RiskStateHolder;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.entry.ScanInfo;

/**
 * Keeps the risk state true to the installed apps: an added app is scanned and its finding kept,
 * a removed app's finding and notifications go, and the permanent notification follows.
 */
public class AppStateManager {

    private static final AppStateManager instance = new AppStateManager();

    public static AppStateManager getInstance() {
        return instance;
    }

    public void onPackageAdded(String packageName) {
        // A null result leaves the risk state and the notification unchanged.
        ScanInfo info = VirusEngine.getInstance(MyApplication.context, null).scanPackage(packageName);
        if (info != null) {
            RiskStateHolder.getInstance().add(info.getAppInfo());
            refresh();
        }
    }

    public void onPackageRemoved(String packageName) {
        // Runs even for packages that were never recorded, so every removal refreshes the
        // notification.
        RiskStateHolder.getInstance().remove(packageName);
        NotificationUtil.cancelNotificationForPackage(packageName);
        refresh();
    }

    private void refresh() {
        RiskStateHolder holder = RiskStateHolder.getInstance();
        NotificationUtil.refreshOngoingNotification(holder.getRiskState(), holder.getRiskCount());
    }
}
