/*
 * Every broadcast it receives is user-present, so eventOf answers user_present without looking at
 * the intent.
 */
package com.ralsadex.security.broadcast;

import android.content.Intent;

/** The user unlocked the device. */
public class UserPresentReceiver extends SystemEventReceiver {

    public UserPresentReceiver() {
        super(Intent.ACTION_USER_PRESENT);
    }

    @Override
    protected String eventOf(Intent intent) {
        return "user_present";
    }
}
