/*
 * Computes the used share of RAM from ActivityManager's MemoryInfo. A single shared instance is
 * used, and it keeps no state between calls.
 */
package com.zalvilor.booster.utils;

import android.app.ActivityManager;
import android.content.Context;

/** The share of memory in use, in percent. */
public class MemoryUtils {

    private static final MemoryUtils instance = new MemoryUtils();

    public static MemoryUtils getInstance() {
        return instance;
    }

    public int getMemoryPercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // Guards the division below. A zero total reports 0 % used.
        if (info.totalMem <= 0) {
            return 0;
        }
        // Used is total minus available, for example 4000 total and 1000 free gives 3000 * 100 /
        // 4000 = 75. The arithmetic stays in long until the final cast.
        return (int) ((info.totalMem - info.availMem) * 100 / info.totalMem);
    }
}
