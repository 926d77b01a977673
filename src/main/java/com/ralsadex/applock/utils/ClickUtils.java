/*
 * Keeps one shared last-tap time to debounce taps across the whole app.
 */
package com.ralsadex.applock.utils;

import android.os.SystemClock;

public class ClickUtils {

    private static long lastClickTime;

    /** True for a tap within 500 ms of the last one, which is then dropped. */
    public static synchronized boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        // Uses uptime, which clock changes can't move. Taps at 1000, 1400 and 2000 ms give false,
        // true and false, because every tap resets the time.
        boolean fast = now - lastClickTime < 500;
        lastClickTime = now;
        return fast;
    }
}
