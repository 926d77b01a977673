/*
 * Backs every key with one private SharedPreferences file named config. Writes go through insert,
 * and reads go through getType, which here returns the stored string for the URI's last path
 * segment. query, update and delete do nothing, so a value can be overwritten but never removed.
 */
package com.ralsadex.security.config;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

/**
 * The settings store behind content://com.zalvilor.security.config. SharedPrefsUtil and
 * BoosterConfig insert config_key/config_value rows and read a value back as the "type" of
 * content://com.zalvilor.security.config/KEY; null means not stored.
 */
public class ConfigProvider extends ContentProvider {

    private SharedPreferences prefs;

    @Override
    public boolean onCreate() {
        // Returning true marks the provider as loaded.
        prefs = getContext().getSharedPreferences("config", Context.MODE_PRIVATE);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // A URI ending in /KEY returns the string stored under KEY, or null when nothing was
        // inserted for it.
        return prefs.getString(uri.getLastPathSegment(), null);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String key = values.getAsString("config_key");
        // commit writes synchronously, so a getType right after insert sees the new value.
        prefs.edit().putString(key, values.getAsString("config_value")).commit();
        // Returns the base URI with the key appended, the same form getType reads.
        return Uri.withAppendedPath(uri, key);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }
}
