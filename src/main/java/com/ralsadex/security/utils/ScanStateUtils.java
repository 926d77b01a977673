/*
 * Maps VirusScanHelper states to analytics numbers; for example, STATE_NONE (-1) gives 2.
 */
package com.ralsadex.security.utils;

public class ScanStateUtils {

    /** The scan state as the analytics value: 1 danger, 0 safe, 2 anything else. */
    public static long toEventValue(int state) {
        switch (state) {
            case VirusScanHelper.STATE_DANGER:
                return 1;
            case VirusScanHelper.STATE_SAFE:
                return 0;
            default:
                return 2;
        }
    }
}
