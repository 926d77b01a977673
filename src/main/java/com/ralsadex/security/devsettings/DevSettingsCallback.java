/*
 * A caller sets the listener, calls start to open the screen, and forwards the hosting activity's
 * onActivityResult, after which the check reports to the listener.
 */
package com.ralsadex.security.devsettings;

import android.content.Context;
import android.content.Intent;

/** A check that opens a system settings screen and judges the setting when it returns. */
public interface DevSettingsCallback {

    void start(Context context);

    void setListener(AdbCheckCallbacks.AdbCheckListener listener);

    void onActivityResult(int requestCode, int resultCode, Intent data);
}
