/*
 * Reports home_press only when the close-system-dialogs broadcast carries reason homekey; that
 * action also fires for other reasons, such as recentapps, which yield null and are not tracked.
 */
package com.ralsadex.security.broadcast;

import android.content.Intent;

/** The home key was pressed. */
public class HomePressReceiver extends SystemEventReceiver {

    public HomePressReceiver() {
        super(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    protected String eventOf(Intent intent) {
        return "homekey".equals(intent.getStringExtra("reason")) ? "home_press" : null;
    }
}
