/*
 * Holds the listener interface through which a check reports its AdbCheckResult.
 */
package com.ralsadex.security.devsettings;

public class AdbCheckCallbacks {

    /** Told the outcome of the USB-debugging check. */
    public interface AdbCheckListener {
        void onAdbCheckResult(AdbCheckResult result);
    }
}
