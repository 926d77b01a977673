/*
 * Checks that the scan interval written through SharedPrefsUtil reads back both from the helper
 * and from the app's content provider, and that unset keys give their defaults.
 */
package com.ralsadex.security;

import static org.junit.Assert.assertEquals;

import android.net.Uri;

import com.ralsadex.security.utils.SharedPrefsUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsStoreTest {

    @Test
    public void valueReadsBackThroughProviderAndUnsetKeyGivesDefault() {
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        prefs.setScheduledScanningInterval(1002);
        assertEquals(1002, prefs.getScheduledScanningInterval());
        // The provider's getType answers with the stored value as text, so the 1002 written above
        // comes back as "1002".
        assertEquals("1002", RuntimeEnvironment.getApplication().getContentResolver()
                .getType(Uri.parse("content://com.zalvilor.security.config/scheduled_scanning_int")));
        assertEquals(0L, prefs.getVirusDbUpdateTime());
        assertEquals(7, prefs.getInt("never_set", 7));
    }
}
