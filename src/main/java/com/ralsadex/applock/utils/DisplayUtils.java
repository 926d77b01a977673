/*
 * Converts dp to pixels and reads the status bar height once, both from the system's resources
 * rather than from any app context.
 */
package com.ralsadex.applock.utils;

import android.content.res.Resources;

public class DisplayUtils {

    /** The status bar's height in pixels, from the system's dimension. */
    public static int statusBarHeight;

    static {
        Resources system = Resources.getSystem();
        int id = system.getIdentifier("status_bar_height", "dimen", "android");
        statusBarHeight = id > 0 ? system.getDimensionPixelSize(id) : 0;
    }

    public static int dpToPx(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5, which becomes 28.
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
