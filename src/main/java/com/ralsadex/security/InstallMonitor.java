/*
 * Tells the user about each newly installed app after it has been scanned. It picks a risk
 * notification or an install notification according to whether RiskStateHolder lists the package.
 * The install notification carries the app's icon and label.
 */
package com.ralsadex.security;

import android.content.pm.PackageManager;

import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.utils.AppIconLoader;
import com.ralsadex.security.utils.BitmapUtils;
import com.ralsadex.security.utils.RiskStateHolder;
import com.zalvilor.security.R;

/** Watches what gets installed. */
public class InstallMonitor {

    /** Tells the user about a newly installed app once AppStateManager has scanned it. */
    public static class InstallTracker {

        public static final int INSTALL_NOTIFY_ID = 1051;

        /**
         * A new app found safe gets the install notification (type 1051, which opens the app); one
         * found dangerous the risk notification, which stores no level or source, so it does not
         * hold back the notifications that follow once the app is gone. Updates of installed apps
         * are not told.
         */
        public static void track(String packageName, boolean isUpdate) {
            if (isUpdate) {
                return;
            }
            // Reads the static application instance, so MyApplication.context must be set before
            // track runs.
            MyApplication app = MyApplication.context;
            // The package name serves as the label when the lookup fails, for instance when the
            // app was removed again before this ran; the stack trace is printed and the
            // notification still goes out.
            String label = packageName;
            try {
                label = String.valueOf(app.getPackageManager().getApplicationLabel(
                        app.getPackageManager().getApplicationInfo(packageName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            if (RiskStateHolder.getInstance().contains(packageName)) {
                NotificationUtil.sendRiskNotification(11113, R.drawable.notification_danger,
                        app.getString(R.string.install_danger_title, label),
                        app.getString(R.string.permanent_danger_desc_1), packageName, 1010);
            } else {
                // Loads the icon from the package and draws it into a bitmap for the notification;
                // the install id is also passed as the notification's type.
                NotificationUtil.sendTypedNotification(INSTALL_NOTIFY_ID, BitmapUtils.drawableToBitmap(AppIconLoader.loadIcon(app, packageName)),
                        app.getString(R.string.install_safe_title, label),
                        app.getString(R.string.install_safe_content), packageName, INSTALL_NOTIFY_ID);
            }
        }
    }
}
