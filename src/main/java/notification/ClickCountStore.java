/*
 * Keeps three integers in GlobalPrefs under fixed keys. Each static getter or setter reads or
 * overwrites a single counter. Nothing here increments or resets them, so callers read a value,
 * change it and write it back.
 */
package notification;

import android.content.Context;

import globalpref.GlobalPrefs;

/**
 * The limiter's counters: clicks on limited notifications in this period, how many may be shown
 * a day (2 until the first period has ended) and how many were shown today.
 */
public class ClickCountStore {

    public static int getClickCount(Context context) {
        // An unset click count reads as 0.
        return GlobalPrefs.getInstance(context).getInt("notification_click_count", 0);
    }

    public static void setClickCount(Context context, int count) {
        GlobalPrefs.getInstance(context).putInt("notification_click_count", count);
    }

    public static int getAllowedCount(Context context) {
        return GlobalPrefs.getInstance(context).getInt("notification_allowed_count", 2);
    }

    public static void setAllowedCount(Context context, int count) {
        GlobalPrefs.getInstance(context).putInt("notification_allowed_count", count);
    }

    public static int getShownCount(Context context) {
        return GlobalPrefs.getInstance(context).getInt("notification_shown_count", 0);
    }

    /**
     * Overwrites the stored count: showing a third notification means reading 2 and writing 3.
     */
    public static void setShownCount(Context context, int count) {
        GlobalPrefs.getInstance(context).putInt("notification_shown_count", count);
    }
}
