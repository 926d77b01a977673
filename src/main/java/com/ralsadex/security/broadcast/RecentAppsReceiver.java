/*
 * Shares the close-system-dialogs action with HomePressReceiver and reports recent_apps only when
 * the reason extra is recentapps; any other reason yields null.
 */
package com.ralsadex.security.broadcast;

import android.content.Intent;

/** The recent-apps key was pressed. */
public class RecentAppsReceiver extends SystemEventReceiver {

    public RecentAppsReceiver() {
        super(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
    }

    @Override
    protected String eventOf(Intent intent) {
        return "recentapps".equals(intent.getStringExtra("reason")) ? "recent_apps" : null;
    }
}
