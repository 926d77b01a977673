/*
 * Keeps one scheduler, bound to the application context, that arms a single wake-up alarm
 * delivering AlarmReceiver. The alarm time comes from the stored notification_counter_time, which
 * keeps consecutive fires about 24 hours apart. Each scheduling first cancels the earlier alarm.
 */
package notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import globalpref.GlobalPrefs;
import com.ralsadex.security.utils.LogUtils;

public class AlarmScheduler {
    private Context context;
    private AlarmManager alarmManager;
    private Intent alarmIntent;
    private PendingIntent pendingIntent;

    /**
     * The volatile field and the double-checked lock in getInstance let only the first caller
     * build the instance. Contexts passed later are ignored.
     */
    private static volatile AlarmScheduler instance = null;

    public static AlarmScheduler getInstance(Context context) {
        if (instance == null) {
            synchronized (AlarmScheduler.class) {
                if (instance == null) {
                    instance = new AlarmScheduler(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private AlarmScheduler(Context context) {
        this.context = context;
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmIntent = new Intent(this.context, AlarmReceiver.class);
        // The PendingIntent is built only here and reused, so cancelAlarm and scheduleAlarm refer
        // to the same alarm.
        pendingIntent = PendingIntent.getBroadcast(this.context, 0, alarmIntent, 0);
    }

    public void scheduleAlarm() {
        try {
            if (alarmManager == null) {
                alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            }
            // Cancelling first leaves at most one pending alarm for this PendingIntent.
            cancelAlarm();
            long lastTime = GlobalPrefs.getInstance(context).getLong("notification_counter_time", -1L);
            if (lastTime == -1) {
                // With no stored time yet, the alarm fires in 86,400,000 ms (24 hours), and now is
                // recorded as the start of the period.
                long triggerTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000;
                alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
                GlobalPrefs.getInstance(context).putLong("notification_counter_time",
                        System.currentTimeMillis());
                LogUtils.v("===Notification send Alaram first");

            } else if (System.currentTimeMillis() - lastTime >= 24 * 60 * 60 * 1000) {
                // The period is already over, for example a stamp from 30 hours ago, so the alarm
                // fires immediately and the reset is not delayed further.
                alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), pendingIntent);
                LogUtils.v("===Notification send Alaram >24");
            } else {
                // Otherwise the alarm fires exactly 24 hours after the stamp: a stamp at 10:00
                // yesterday, with now at 09:00, gives 10:00 today.
                alarmManager.set(AlarmManager.RTC_WAKEUP, lastTime + 24 * 60 * 60 * 1000, pendingIntent);
                LogUtils.v("===Notification not send Alaram <24");
            }
        } catch (Throwable e) {
            LogUtils.w("===----------Caught Start error-------");
            e.printStackTrace();
        }
    }

    public void cancelAlarm() {
        try {
            // Failures, including a null AlarmManager, are logged and swallowed, so callers never
            // see an exception.
            alarmManager.cancel(pendingIntent);
        } catch (Throwable e) {
            LogUtils.w("===----------Caught Cancel error-------");
            e.printStackTrace();
        }
    }
}
