/*
 * Keeps the app's notification switches, timestamps and counters in GlobalPrefs, plus one
 * in-memory count of started screens. Every accessor looks up GlobalPrefs afresh with the context
 * it is given, and each boolean switch reads as on until it is written. The boost notification
 * counters are keyed by day because onNotifyShown and getTodayCount both append today(), so after
 * midnight a count starts again from 0. Each show also stamps the time that getLastNotifyTime
 * reports. getActivityCount stays 0 until trackActivities has run, and calling trackActivities
 * twice registers two callbacks, which doubles every step.
 */
package app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import globalpref.GlobalPrefs;

/** The app's settings and counters, kept in GlobalPrefs. */
public class AppSettings {

    /**
     * Started screens minus stopped ones, changed only by the callbacks from trackActivities; it
     * lives in memory, so it starts at 0 with each process.
     */
    private static int startedActivities;

    public static String getLastDate(Context context) {
        // Returns the literal "default" when no date has been stored.
        return GlobalPrefs.getInstance(context).getString("notification_last_date", "default");
    }

    public static void setLastDate(Context context, String date) {
        GlobalPrefs.getInstance(context).putString("notification_last_date", date);
    }

    /** Counts the app's screens on show, for getActivityCount. */
    public static void trackActivities(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityStarted(Activity activity) {
                startedActivities++;
            }

            // Moving between two of the app's screens starts the new one before stopping the old,
            // so the count stays above 0 through the switch.
            public void onActivityStopped(Activity activity) {
                startedActivities--;
            }

            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            public void onActivityResumed(Activity activity) {
            }

            public void onActivityPaused(Activity activity) {
            }

            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /** How many of the app's screens are on show. */
    public static int getActivityCount(Context context) {
        // 0 means none of the app's screens is started, as when the app is in the background.
        return startedActivities;
    }

    public static boolean isBoostNotifyOpen(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("boost_notify_open", true);
    }

    public static boolean isSpyNotifyEnabled(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("spy_notify_enabled", true);
    }

    public static boolean isSecurityNotifyEnabled(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("security_notify_enabled", true);
    }

    public static boolean isWifiNotifyOpen(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("wifi_notify_open", true);
    }

    public static boolean isWifiSpyNotifyOpen(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("wifi_spy_notify_open", true);
    }

    public static boolean isBatteryTipEnabled(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("battery_tip_enabled", true);
    }

    public static boolean isBatteryDialogEnabled(Context context) {
        return GlobalPrefs.getInstance(context).getBoolean("battery_dialog_enabled", true);
    }

    /** When the user last boosted; 0 for never. */
    public static long getLastBoostTime(Context context) {
        return GlobalPrefs.getInstance(context).getLong("last_boost_time", 0);
    }

    /** When a boost notification was last shown; 0 for never. */
    public static long getLastNotifyTime(Context context) {
        return GlobalPrefs.getInstance(context).getLong("last_boost_notify_time", 0);
    }

    public static int getDialogShowCount(Context context) {
        return GlobalPrefs.getInstance(context).getInt("battery_dialog_count", 0);
    }

    public static void onBatteryDialogShown(Context context) {
        // Reads the current total and writes it back plus one; unlike the notify counters, this
        // one is not split by day.
        GlobalPrefs.getInstance(context).putInt("battery_dialog_count", getDialogShowCount(context) + 1);
    }

    public static int getCpuNotifyCount(Context context) {
        return getTodayCount(context, "cpu_notify_count");
    }

    public static int getMemNotifyCount(Context context) {
        return getTodayCount(context, "mem_notify_count");
    }

    public static int getNetNotifyCount(Context context) {
        return getTodayCount(context, "net_notify_count");
    }

    public static void onCpuNotifyShown(Context context) {
        onNotifyShown(context, "cpu_notify_count");
    }

    public static void onMemoryNotifyShown(Context context) {
        onNotifyShown(context, "mem_notify_count");
    }

    public static void onGpsNotifyShown(Context context) {
        // Counts toward the same net_notify_count key that getNetNotifyCount reads.
        onNotifyShown(context, "net_notify_count");
    }

    private static void onNotifyShown(Context context, String kind) {
        GlobalPrefs prefs = GlobalPrefs.getInstance(context);
        // The key is the kind followed by today(), for example cpu_notify_count, an underscore and
        // today's eight digits. Because it adds one to getTodayCount, the first show of a day
        // writes 1.
        prefs.putInt(kind + today(), getTodayCount(context, kind) + 1);
        prefs.putLong("last_boost_notify_time", System.currentTimeMillis());
    }

    /** A boost notification's count of shows today. */
    private static int getTodayCount(Context context, String kind) {
        return GlobalPrefs.getInstance(context).getInt(kind + today(), 0);
    }

    private static String today() {
        // Formats the current date in the device's default time zone, so the day changes at local
        // midnight; Locale.US keeps the digits ASCII whatever the device's locale.
        return new SimpleDateFormat("_yyyyMMdd", Locale.US).format(new Date());
    }
}
