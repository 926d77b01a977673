package com.ralsadex.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.ActivityManager;
import android.content.Context;
import android.widget.TextView;

import com.ralsadex.security.utils.SharedPrefsUtil;
import com.zalvilor.security.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/** The start as the host runs it: the application from the manifest, then the launcher. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensUnderMyApplication() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        TextView title = activity.findViewById(R.id.main_title);
        System.out.println("application: " + activity.getApplication().getClass().getName());
        System.out.println("activity: " + activity.getClass().getName());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : am.getRunningServices(Integer.MAX_VALUE)) {
            System.out.println("service: " + info.service.getClassName());
        }
        android.content.Intent next;
        while ((next = Shadows.shadowOf(activity.getApplication()).getNextStartedService()) != null) {
            System.out.println("service started: " + next.getComponent().getClassName());
        }
        System.out.println("screen: " + title.getText());
        assertEquals(MyApplication.class, activity.getApplication().getClass());
        assertEquals("Security", title.getText().toString());
        assertFalse(SharedPrefsUtil.getInstance().isFirstEnterApp());
    }
}
