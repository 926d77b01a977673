/*
 * Launches MainActivity under Robolectric and checks what the launch leaves behind: the manifest's
 * MyApplication is the application, the title reads Security, the first-enter flag is cleared, and
 * both ScanService and BoostService end up running through the Host helper. The printed lines only
 * log what was seen; the assertions come last.
 */
package com.ralsadex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.ralsadex.security.service.ScanService;
import com.zalvilor.booster.service.BoostService;

import com.ralsadex.security.utils.SharedPrefsUtil;
import com.zalvilor.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import testsupport.Host;
import testsupport.TestSupport;
import org.robolectric.android.controller.ActivityController;

/** The start as the host runs it: the application from the manifest, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void launcherOpensUnderMyApplication() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Work the activity posts during setup runs only when the main looper idles, so the title
        // and services are read after this.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.main_title);
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        Host host = new Host(activity.getApplication());
        // running() is keyed by service class name, which is what the last two assertions match
        // against.
        host.runStartedServices();
        for (String service : host.running().keySet()) {
            System.out.println("service: " + service);
        }
        System.out.println("screen: " + title.getText());
        assertEquals(MyApplication.class, activity.getApplication().getClass());
        assertEquals("Security", title.getText().toString());
        assertFalse(SharedPrefsUtil.getInstance().isFirstEnterApp());
        assertTrue(host.running().containsKey(ScanService.class.getName()));
        assertTrue(host.running().containsKey(BoostService.class.getName()));
    }
}
