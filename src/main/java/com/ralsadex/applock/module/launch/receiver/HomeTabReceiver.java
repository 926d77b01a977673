/*
 * Marks the protect step pending in ProtectState when the user leaves for the home screen or
 * recents.
 */
package com.ralsadex.applock.module.launch.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.applock.module.launch.view.ProtectState;

/** The home or recents key pressed while the guide shows: the protect step is left pending. */
public class HomeTabReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String reason = intent.getStringExtra("reason");
        // Compares on the literals, so a missing reason (null) or any other reason leaves the flag
        // as it was.
        if ("homekey".equals(reason) || "recentapps".equals(reason)) {
            ProtectState.getInstance(context).setPending();
        }
    }
}
