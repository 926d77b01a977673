/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each getInstance call
 * builds a new wrapper, but Android returns the same preferences object for the same name within a
 * process, so a value written through one wrapper is seen by all the others.
 */
package globalpref;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's plain key-value preferences, in one SharedPreferences file. */
public class GlobalPrefs {

    private final SharedPreferences prefs;

    private GlobalPrefs(Context context) {
        // The application context is used so a wrapper that is kept around does not hold on to a
        // screen.
        prefs = context.getApplicationContext().getSharedPreferences("global_prefs", Context.MODE_PRIVATE);
    }

    public static GlobalPrefs getInstance(Context context) {
        return new GlobalPrefs(context);
    }

    /**
     * Each getter returns its default when the key is absent.
     */
    public long getLong(String key, long defaultValue) {
        return prefs.getLong(key, defaultValue);
    }

    public void putLong(String key, long value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // the put already sees the new value.
        prefs.edit().putLong(key, value).apply();
    }

    public int getInt(String key, int defaultValue) {
        return prefs.getInt(key, defaultValue);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        return prefs.getString(key, defaultValue);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
