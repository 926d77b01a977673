/*
 * Decides whether a notification of a given type may be shown. Types outside limitedTypes always
 * pass. Limited types must fall between 08:00 and 22:00 and stay under the day's allowance. The
 * allowance and counters live in ClickCountStore and the last seen date in AppSettings; a change
 * of date triggers the same reset that AlarmReceiver performs. Each successful show raises the
 * shown count and is reported, and each refusal is reported too.
 */
package notification.limit;

import android.content.Context;

import com.ralsadex.security.utils.LogUtils;
import app.AppSettings;
import notification.ClickCountStore;
import notification.NotificationReporter;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 限制显示判断的逻辑
 */
public class LimitChecker extends NotificationHandlerBase {

    public LimitChecker(Context context) {
        super(context);
    }

    public boolean shouldShow(int notificationType) {
        if (!limitedTypes.contains(notificationType)) {
            return true;
        }
        int allowedCount = ClickCountStore.getAllowedCount(context);
        int shownCount = ClickCountStore.getShownCount(context);
        // A window of 8 to 22 admits hours 8 through 21, so 21:59 passes and 22:00 is refused.
        if (allowInWindow(context, 8, 22, shownCount, allowedCount)) {
            LogUtils.i("===Notification The limit notification is show,limitType is %d",
                    notificationType);

            // The count is raised only on success, so blocked attempts do not use up the
            // allowance. It is read again: a new day has just zeroed it.
            shownCount = ClickCountStore.getShownCount(context) + 1;
            ClickCountStore.setShownCount(context, shownCount);

            NotificationReporter.reportShown(notificationType);
            return true;
        } else {
            LogUtils.w("===Notification The limit notification prevent and is %d", notificationType);
            NotificationReporter.reportBlocked(notificationType);
            return false;
        }
    }

    public boolean allowInWindow(final Context context, int windowStart, int windowEnd, int
            shownCount, int allowedCount) {
        // Any Throwable below turns the answer into false, so an error blocks the notification.
        boolean shouldShow = true;
        try {
            Calendar calendar = Calendar.getInstance();
            // Days are compared as dd-MM-yyyy strings in the default time zone. Any different
            // string, even an earlier date, counts as a new day.
            SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            String dateString = sdf.format(calendar.getTime());
            int currentHr = calendar.get(Calendar.HOUR_OF_DAY);
            // A stored value of "default" is handled like today: the date is recorded, then the
            // hour and count checks apply.
            if ("default".equals(AppSettings.getLastDate(context))) {
                AppSettings.setLastDate(context, dateString);
                if (checkHourWindow(currentHr, windowStart, windowEnd)
                        && checkNumOfNotificationPerDay(shownCount, allowedCount)) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            } else if (dateString.equals(AppSettings.getLastDate(context))) {
                AppSettings.setLastDate(context, dateString);
                // On the same day, an allowance of 2 with 2 already shown is refused even inside
                // the hour window.
                if (checkHourWindow(currentHr, windowStart, windowEnd)
                        && checkNumOfNotificationPerDay(shownCount, allowedCount)) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            } else {
                // a new day: derive today's allowance from yesterday's clicks, then reset counters
                updateAllowedCount(ClickCountStore.getClickCount(context));

                ClickCountStore.setClickCount(context, 0);
                ClickCountStore.setShownCount(context, 0);

                AppSettings.setLastDate(context, dateString);
                // No count check is needed here: the shown count was just set to 0, and
                // updateAllowedCount never sets less than 2.
                if (checkHourWindow(currentHr, windowStart, windowEnd)) {
                    shouldShow = true;
                } else {
                    shouldShow = false;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            shouldShow = false;
        }

        return shouldShow;
    }

    private boolean checkHourWindow(int currentTime, int windowStart, int windowEnd) {
        return (currentTime >= windowStart) && (currentTime < windowEnd);
    }

    private boolean checkNumOfNotificationPerDay(int numberOfNotification, int upLimit) {
        return (numberOfNotification < upLimit);
    }

    private void updateAllowedCount(int clickcount) {
        // Same mapping as AlarmReceiver: 0 or 1 click gives 2, 2 gives 3, and any other value
        // gives 4.
        switch (clickcount) {
            case 0:
            case 1:
                LogUtils.w("===收到通知，之前点击次数 0,1 所以未来允许弹出次数 2");
                ClickCountStore.setAllowedCount(context.getApplicationContext(), 2);
                break;
            case 2:
                LogUtils.w("===收到通知，之前点击次数 2 所以未来允许弹出次数 3");
                ClickCountStore.setAllowedCount(context.getApplicationContext(), 3);
                break;
            default:
                LogUtils.w("===收到通知，之前点击次数 >=3 所以未来允许弹出次数 4");
                ClickCountStore.setAllowedCount(context.getApplicationContext(), 4);
                break;
        }
    }

}
