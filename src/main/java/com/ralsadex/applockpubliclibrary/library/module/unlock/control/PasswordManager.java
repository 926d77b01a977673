/*
 * Creates its single instance when the class loads, and getInstance returns that same object for
 * any context.
 */
package com.ralsadex.applockpubliclibrary.library.module.unlock.control;

import android.content.Context;

/** The app lock's unlock password, for the screens that ask for it. */
public class PasswordManager {

    private static final PasswordManager instance = new PasswordManager();

    public static PasswordManager getInstance(Context context) {
        return instance;
    }
}
