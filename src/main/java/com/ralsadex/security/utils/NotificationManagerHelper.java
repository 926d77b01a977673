/*
 * One shared instance posts every message under the same fixed notification id, so each new
 * message replaces the last instead of stacking.
 */
package com.ralsadex.security.utils;

import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.ralsadex.security.MyApplication;
import com.zalvilor.security.R;

/** Shows a plain message as a notification, for the debug build's reports. */
public class NotificationManagerHelper {

    private static final int MESSAGE_ID = 1200;
    private static final NotificationManagerHelper instance = new NotificationManagerHelper();

    public static NotificationManagerHelper getInstance() {
        return instance;
    }

    public void showMessage(String message) {
        // It uses the application context, so no activity is needed, but MyApplication.context
        // must already be set. BigTextStyle lets a long message expand past one line.
        Context context = MyApplication.context;
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(MESSAGE_ID,
                new NotificationCompat.Builder(context).setSmallIcon(R.drawable.notification_default)
                        .setContentTitle(context.getString(R.string.app_name)).setContentText(message)
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message)).build());
    }
}
