/*
 * Chooses the list style from the running platform version alone and keeps no state.
 */
package com.ralsadex.security.utils;

import android.os.Build;

public class DeviceUtils {

    /** The finding list's style: 1, the new one, from Lollipop on; 0 before. */
    public static int getListStyle() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 1 : 0;
    }
}
