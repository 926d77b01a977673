/*
 * Checks that the developer-settings checker opens a screen in the system settings package for a
 * result and judges USB debugging from the global ADB_ENABLED setting each time that screen
 * returns under its own request code. Each verdict is reported through the listener. When started
 * from a context that cannot open a screen for a result, the checker judges at once instead.
 */
package com.ralsadex.security.devsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DevSettingsCheckerTest {

    @Test
    public void adbCheckPassesOnlyWithDebuggingOff() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        DevSettingsChecker checker = new DevSettingsChecker();
        // Every verdict the checker reports lands in this list, so its size counts the judgements
        // made.
        final List<AdbCheckResult> results = new ArrayList<>();
        checker.setListener(new AdbCheckCallbacks.AdbCheckListener() {
            @Override
            public void onAdbCheckResult(AdbCheckResult result) {
                results.add(result);
            }
        });
        checker.start(activity);
        // start must have opened a screen under request code 10003, the code that onActivityResult
        // later answers to.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10003, opened.requestCode);
        assertEquals("com.android.settings", opened.intent.getComponent().getPackageName());

        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        // Each return under 10003 reads ADB_ENABLED afresh: 1 gives a failing result and 0 a
        // passing one.
        checker.onActivityResult(10003, Activity.RESULT_OK, null);
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.ADB_ENABLED, 0);
        checker.onActivityResult(10003, Activity.RESULT_OK, null);
        // Request code 10004 is not the checker's, so it adds no result: three returns give two
        // results.
        checker.onActivityResult(10004, Activity.RESULT_OK, null);

        assertEquals(2, results.size());
        assertFalse(results.get(0).isPassed());
        assertTrue(results.get(1).isPassed());
        assertEquals(checker, results.get(1).getChecker());

        results.clear();
        // The application context cannot start a screen for a result. ADB_ENABLED is still 0 from
        // the last put, so the immediate result passes.
        checker.start(activity.getApplicationContext());
        assertEquals("no screen to open: the setting is judged at once", 1, results.size());
        assertTrue(results.get(0).isPassed());
    }
}
