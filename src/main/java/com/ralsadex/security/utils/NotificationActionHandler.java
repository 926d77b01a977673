/*
 * Builds notifications from a NotificationBean with the support builder and hands them to
 * NotificationHelper under the bean's id. Each notification is tagged with its package in the
 * extras. The package form of cancelNotification uses that tag to find it among the active
 * notifications.
 */
package com.ralsadex.security.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.security.MyApplication;
import com.zalvilor.security.R;

import notification.NotificationHelper;

/** Posts the notifications ScanService is handed, and cancels them by id, package or all. */
public class NotificationActionHandler {

    /** Builds the bean's notification; a tap broadcasts the skip intent. */
    public static void handleNotificationClick(Context context, Intent skipIntent, NotificationBean bean) {
        // An icon resource of 0 falls back to the default icon, because a notification needs a
        // small icon.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(bean.getIconRes() != 0 ? bean.getIconRes() : R.drawable.notification_default)
                .setTicker(bean.getTicker())
                .setContentTitle(bean.getTitle())
                .setContentText(bean.getContent())
                .setAutoCancel(true);
        if (skipIntent != null) {
            // The bean's id is also the request code, so each id keeps its own PendingIntent, and
            // FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same id. Without
            // a skip intent there is nothing for a tap to fire.
            builder.setContentIntent(PendingIntent.getBroadcast(context, bean.getId(), skipIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
        }
        if (bean.getPackageName() != null) {
            builder.setSubText(bean.getPackageName());
            // This "package_name" extra is the key that the package cancel matches on.
            builder.getExtras().putString("package_name", bean.getPackageName());
        }
        NotificationHelper.showNotification(bean.getId(), builder.build());
    }

    public static void cancelNotification(int id) {
        NotificationHelper.cancelNotification(id);
    }

    /** Cancels the shown notifications about one package. */
    public static void cancelNotification(String packageName) {
        // getActiveNotifications lists only this app's notifications that are still showing, and
        // it needs API level 23.
        for (StatusBarNotification shown : manager().getActiveNotifications()) {
            Notification notification = shown.getNotification();
            // A null package matches nothing, so nothing is cancelled.
            if (packageName != null && packageName.equals(notification.extras.getString("package_name"))) {
                NotificationHelper.cancelNotification(shown.getId());
            }
        }
    }

    public static void cancelAllNotifications() {
        manager().cancelAll();
    }

    private static NotificationManager manager() {
        return (NotificationManager) MyApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
