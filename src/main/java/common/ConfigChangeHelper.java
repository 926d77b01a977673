/*
 * recreate runs the screen's lifecycle again, so any state not saved in onSaveInstanceState is
 * lost.
 */
package common;

import android.app.Activity;

/** A screen that handles configuration changes itself is rebuilt, so its texts follow a new language. */
public class ConfigChangeHelper {

    public static void handleConfigurationChanged(Activity activity) {
        activity.recreate();
    }
}
