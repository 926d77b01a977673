/*
 * Static facade over one NotificationDispatcher and the system NotificationManager. init must run
 * first, because every method reads fields that are null until then. trySend and recordClick go
 * through the limit logic, while the show and cancel methods call NotificationManager directly.
 */
package notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.ralsadex.security.utils.LogUtils;

public class NotificationHelper {

    static Context appContext;
    public static NotificationManager notificationManager;
    public static NotificationDispatcher dispatcher;

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        notificationManager = (NotificationManager) appContext.getSystemService(Context
                .NOTIFICATION_SERVICE);
        dispatcher = new NotificationDispatcher(appContext);
    }

    // intent type 1: send
    public static boolean trySend(int id, int notificationType) {
        // Only asks the limiter and posts nothing; when it returns true, the caller posts through
        // showNotification.
        return dispatcher.dispatch(1, notificationType);
    }

    public static void showNotification(int id, Notification notification) {
        try {
            // Posting with an id that is already shown replaces that notification. Failures are
            // only printed.
            notificationManager.notify(id, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
    @Deprecated
    public static void showLimitedNotification(int id, Notification notification, int
            notificationType) {
        try {
            LogUtils.i("===start send limit notificaiton intent %d", id);
            // Posts directly, with no limit check and no counting.
            notificationManager.notify(id, notification);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void cancelNotification(int id) {
        try {
            notificationManager.cancel(id);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    // intent type 3: click
    public static void recordClick(int notificationType) {
        dispatcher.dispatch(3, notificationType);
    }

}
