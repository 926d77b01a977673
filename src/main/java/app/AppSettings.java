package app;

import android.content.Context;

import globalpref.GlobalPrefs;

/** The app's settings and counters, kept in GlobalPrefs. */
public class AppSettings {

    public static String getLastDate(Context context) {
        return GlobalPrefs.getInstance(context).getString("notification_last_date", "default");
    }

    public static void setLastDate(Context context, String date) {
        GlobalPrefs.getInstance(context).putString("notification_last_date", date);
    }
}
