/*
 * Registers for both screen actions and maps them to two events; any intent that is not screen-on
 * is reported as screen_off, which holds because only these two actions are registered.
 */
package com.ralsadex.security.broadcast;

import android.content.Intent;

/** The screen turned on or off. */
public class ScreenStatusReceiver extends SystemEventReceiver {

    public ScreenStatusReceiver() {
        super(Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF);
    }

    @Override
    protected String eventOf(Intent intent) {
        return Intent.ACTION_SCREEN_ON.equals(intent.getAction()) ? "screen_on" : "screen_off";
    }
}
