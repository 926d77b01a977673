/*
 * Exercises the virus settings screen and the ignore list it opens. Preferences are clicked by
 * calling onPreferenceClick directly and then idling the main looper. Clicks that start worker
 * threads are followed by joining every thread that appeared since, so the next step sees the
 * worker's writes. Stored values go through SharedPrefsUtil, GlobalPrefs and IgnoredAppDao, and
 * the tests check both the summaries shown and what ends up stored. Started screens are read from
 * the shadow's next started intent.
 */
package com.ralsadex.security.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.ralsadex.security.sqlite.dao.IgnoredAppDao;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.zalvilor.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import bean.AppInfoBean;
import globalpref.GlobalPrefs;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class VirusSettingTest {

    private Application app;
    private VirusSettingActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    private void open(Intent intent) {
        activity = Robolectric.buildActivity(VirusSettingActivity.class, intent).setup().get();
    }

    private Preference pref(String key) {
        return activity.findPreference(key);
    }

    private void click(String key) {
        activity.onPreferenceClick(pref(key));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickAndJoinWorker(String key) throws Exception {
        // A snapshot of the live threads before the click; TestSupport.joinThreadsSince is given
        // it to pick out the threads the click started.
        java.util.Set<Thread> before = Thread.getAllStackTraces().keySet();
        click(key);
        TestSupport.joinThreadsSince(before);
    }

    /**
     * Builds an app row already marked ignored, with its name equal to its package so the rows are
     * easy to tell apart.
     */
    private static AppInfoBean ignored(String pkg, int level) {
        AppInfoBean bean = new AppInfoBean();
        bean.setPackageName(pkg);
        bean.setName(pkg);
        bean.setLevel(level);
        bean.setApp(true);
        bean.setIgnored(true);
        return bean;
    }

    @Test
    public void opensWithActionBarPreferencesAndStoredValues() {
        // The value 1003 is shown as "once a month" below; browser history is stored off, so its
        // checkbox must load unchecked.
        SharedPrefsUtil.getInstance().setScheduledScanningInterval(1003);
        SharedPrefsUtil.getInstance().setPrivacyBrowserHistory(false);
        // The language summary comes from this global pref and is shown as stored.
        GlobalPrefs.getInstance(app).putString("pref_whole_langueg", "Deutsch");
        open(new Intent());
        ActionBar bar = activity.getSupportActionBar();
        assertEquals("settings", bar.getTitle().toString());
        assertTrue((bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals("once a month", pref("timing_scan").getSummary().toString());
        assertTrue(((SwitchPreference) pref("real_time_protect")).isChecked());
        assertTrue(((CheckBoxPreference) pref("search_history")).isChecked());
        assertFalse(((CheckBoxPreference) pref("browser_history")).isChecked());
        assertEquals("Deutsch", pref("language").getSummary().toString());
        assertNotNull(activity.getPreferenceScreen().findPreference("upgrade"));
    }

    @Test
    public void unknownIntervalShowsOffWithoutStoringAndLanguageFallsBackToAuto() {
        // 1002 maps to weekly and 1003 to monthly, while 5000 matches none of the offered
        // intervals.
        SharedPrefsUtil.getInstance().setScheduledScanningInterval(5000);
        open(new Intent());
        assertEquals("off", pref("timing_scan").getSummary().toString());
        assertEquals(5000, SharedPrefsUtil.getInstance().getScheduledScanningInterval());
        assertEquals("auto detection", pref("language").getSummary().toString());
    }

    @Test
    public void choosingWeeklyStoresItAndShowsItsSummary() {
        open(new Intent());
        click("timing_scan");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With nothing stored, the dialog opens with item 3 checked; item 1 is weekly and is
        // stored as 1002.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1002, SharedPrefsUtil.getInstance().getScheduledScanningInterval());
        // The summary is refreshed right after the choice, without reopening the screen.
        assertEquals("once a week", pref("timing_scan").getSummary().toString());
    }

    @Test
    public void realTimeProtectionFlipsAndMirrorsIntoTableOnlyAfterAScan() throws Exception {
        open(new Intent());
        IgnoredAppDao dao = new IgnoredAppDao(app);
        // Protection starts on, so the first switch turns it off; before any scan, the ignored-app
        // table is left alone.
        clickAndJoinWorker("real_time_protect");
        assertFalse(SharedPrefsUtil.getInstance().isTimeProtectOpen());
        assertFalse(((SwitchPreference) pref("real_time_protect")).isChecked());
        assertEquals("no scan yet: table untouched", 0, dao.getIgnoredCount());

        // Each switch writes the table on a thread of its own: the next switch waits for it.
        SharedPrefsUtil.getInstance().setFirstScanDone();
        // With a scan done, the switch turns protection on and then off again; only the off state
        // leaves a row in the table.
        clickAndJoinWorker("real_time_protect");
        clickAndJoinWorker("real_time_protect");
        assertEquals(1, dao.getIgnoredCount());
        // The row stands for the setting, not an app: its package is the time_protect_open key, at
        // level 50.
        assertEquals("time_protect_open", dao.queryByLevel(50).get(0).getPackageName());
        click("ignored_list");
        // The ignore list is built from the intent the settings screen started, as the system
        // would open it.
        IgnoreListActivity list = Robolectric.buildActivity(IgnoreListActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        RecyclerView rows = list.findViewById(R.id.ignore_list);
        assertEquals("the row is named by the setting's title", "Real-time protection", ((TextView) rows
                .findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ignore_main_title)).getText().toString());
        // Turning protection back on removes that row again.
        clickAndJoinWorker("real_time_protect");
        assertEquals(0, dao.getIgnoredCount());
        assertTrue(SharedPrefsUtil.getInstance().isTimeProtectOpen());
    }

    @Test
    public void privacyCheckboxesFlipStoredValues() {
        open(new Intent());
        // Both checkboxes start checked: one click leaves browser history off, and two clicks
        // bring the clipboard setting back on.
        click("browser_history");
        click("clipboard_content");
        click("clipboard_content");
        assertFalse(SharedPrefsUtil.getInstance().isPrivacyBrowserHistory());
        assertTrue(SharedPrefsUtil.getInstance().isPrivacyClipboardContent());
    }

    @Test
    public void screensOpenAndHomeCloses() {
        open(new Intent());
        // Each pair is a preference key and the activity its click must start.
        String[][] routes = {{"ignored_list", IgnoreListActivity.class.getName()},
                {"about_TSecurity", AboutPageActivity.class.getName()}, {"language", MultiLanguageActivity.class.getName()},
                {"notify_manager", NotifyManagerActivity.class.getName()},
                {"create_shortcut", CreateShortcutActivity.class.getName()}};
        // getNextStartedActivity consumes the intent it returns, so each round sees only the start
        // from its own click.
        for (String[] route : routes) {
            click(route[0]);
            assertEquals(route[1], shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void configurationChangeRebuildsTheScreen() {
        org.robolectric.android.controller.ActivityController<VirusSettingActivity> controller =
                Robolectric.buildActivity(VirusSettingActivity.class).setup();
        VirusSettingActivity first = controller.get();
        // A copy of the current configuration is passed straight to onConfigurationChanged.
        first.onConfigurationChanged(new android.content.res.Configuration(first.getResources().getConfiguration()));
        shadowOf(Looper.getMainLooper()).idle();
        // Any sign of a rebuild passes: the old instance is destroyed or finishing, or the
        // controller holds a new one.
        assertTrue(first.isDestroyed() || first.isFinishing() || controller.get() != first);
    }

    @Test
    public void enteredFromNotificationUpdatesDatabaseThroughScanDialog() throws Exception {
        // A local signature list whose first line carries version 9; the update location points at
        // its path instead of a server.
        File list = File.createTempFile("signatures", ".txt");
        Files.write(list.toPath(), "#version 9\nSig\tXYZ\n".getBytes("UTF-8"));
        app.getSharedPreferences("virusengine", Context.MODE_PRIVATE).edit()
                .putString("update_location", list.getAbsolutePath()).commit();
        // Opening from the notification starts a database update at once, shown in a dialog.
        open(new Intent().putExtra("enter_from", "enter_from_notification"));
        final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Updating the virus database", shadowOf(dialog).getTitle().toString());
        // Each poll idles the looper so that messages posted by the update can close the dialog.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return !dialog.isShowing();
            }
        });
        assertFalse(dialog.isShowing());
        // The version read from the list's first line is what gets stored.
        assertEquals("9", SharedPrefsUtil.getInstance().getCurrentVirusVersion());
    }

    @Test
    public void ignoreListDeletesUnignoreAndEmptyIsTold() throws Exception {
        IgnoredAppDao dao = new IgnoredAppDao(app);
        dao.insert(ignored("com.example.one", 3));
        dao.insert(ignored("com.example.two", 2));
        IgnoreListActivity list = Robolectric.buildActivity(IgnoreListActivity.class).setup().get();
        RecyclerView recycler = list.findViewById(R.id.ignore_list);
        assertEquals(2, recycler.getAdapter().getItemCount());

        // The first tap starts the row's removal animation; the second, on the same position and
        // before any looper time, must be dropped.
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ignore_to_del_layout).performClick();
        recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ignore_to_del_layout).performClick();
        assertEquals("a second delete while the first animates is dropped", 1, recycler.getAdapter().getItemCount());
        assertEquals(1, dao.getIgnoredCount());
        // The row removed was com.example.two, so com.example.one is the one left in the table.
        assertEquals("com.example.one", dao.queryAll(false).get(0).getPackageName());
        assertEquals(View.GONE, list.findViewById(R.id.ignore_empty).getVisibility());

        // One second of looper time lets the removal animation finish, so the next delete is
        // accepted.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // The view is kept so it can be tapped again after its row is gone.
        View lastDelete = recycler.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.ignore_to_del_layout);
        lastDelete.performClick();
        assertEquals(0, dao.getIgnoredCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.ignore_empty).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // A tap on the stale view of the removed last row must leave the empty list untouched.
        lastDelete.performClick();
        assertEquals("a delete on the emptied list does nothing", 0, recycler.getAdapter().getItemCount());
    }
}
