/*
 * Compares a settings key against two fixed keys; a null key or any other key gives false for
 * both.
 */
package com.ralsadex.security.utils;

/** Which protection setting an ignored settings entry stands for, by its key. */
public class ContentChecker {

    public static boolean isSettingsContentZero(String key) {
        return "time_protect_open".equals(key);
    }

    public static boolean isSettingsContentOne(String key) {
        return "virus_auto_update_open".equals(key);
    }
}
