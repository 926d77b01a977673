/*
 * Sends one tracking event per limiter action, with the notification type as its value. The three
 * event names separate shown, prevented and clicked.
 */
package notification;

import com.ralsadex.security.utils.EventTracker;

/** Reports what the limiter did with a limited notification type. */
public class NotificationReporter {

    public static void reportShown(int notificationType) {
        EventTracker.trackValue("limit_notification_show", notificationType);
    }

    public static void reportBlocked(int notificationType) {
        EventTracker.trackValue("limit_notification_prevent", notificationType);
    }

    public static void reportClick(int notificationType) {
        EventTracker.trackValue("limit_notification_click", notificationType);
    }
}
