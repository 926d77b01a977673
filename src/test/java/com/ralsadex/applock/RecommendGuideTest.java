/*
 * Drives OldRecommendGuideActivity under Robolectric against three fake launcher apps. The tests
 * check the recommended-app list, locking and unlocking by tapping a row, the accept button's
 * branches with and without usage access, the handling of permission results, and the home-key
 * pending flag. setUp resets app state and installs the apps. Each test then calls open, which
 * waits until the list's adapter is set and advances the main looper so the rows are bound. Lock
 * state is read from LockedAppDao and flags from GlobalPrefs.
 */
package com.ralsadex.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ralsadex.applock.module.launch.activity.AppListActivity;
import com.ralsadex.applock.module.launch.activity.OldRecommendGuideActivity;
import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppDao;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPackageManager;

import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.Callable;

import globalpref.GlobalPrefs;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class RecommendGuideTest {

    private Application app;
    private ActivityController<OldRecommendGuideActivity> controller;
    private OldRecommendGuideActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        // Resets shared app state first, so nothing from an earlier test affects the install or
        // the screen.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        // Categories matter: the tests expect only Chat, the social app, to be counted as
        // sensitive and preselected after the first launch.
        install("com.example.chat", "Chat", ApplicationInfo.CATEGORY_SOCIAL, "Main");
        install("com.example.notes", "Notes", ApplicationInfo.CATEGORY_PRODUCTIVITY, "Main");
        install("com.example.maps", "Maps", ApplicationInfo.CATEGORY_MAPS, "Main");
    }

    /**
     * Gives the package an application info carrying the label and category the guide reads. A
     * launcher activity is then added so the package shows up as a row.
     */
    private void install(String pkg, String label, int category, String activityName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.category = category;
        info.applicationInfo.nonLocalizedLabel = label;
        pm.installPackage(info);
        addLauncherActivity(pkg, activityName);
    }

    /**
     * Each MAIN plus LAUNCHER activity is its own row. Adding a second one to a package, as
     * rowsOfOnePackageFlipTogether does, makes four rows.
     */
    private void addLauncherActivity(String pkg, String activityName) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        // For example, com.example.notes with Main gives the class com.example.notes.Main.
        ComponentName component = new ComponentName(pkg, pkg + "." + activityName);
        pm.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(component, filter);
    }

    /**
     * setup runs create, start and resume. The wait then idles the main looper on each poll, so
     * work posted from the screen's loading can deliver the adapter.
     */
    private void open() throws Exception {
        controller = Robolectric.buildActivity(OldRecommendGuideActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.recommend_app_list);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idle();
                return list.getAdapter() != null;
            }
        });
        // Advances main-looper time by one second so delayed main-thread work finishes before the
        // assertions run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String buttonText() {
        return ((Button) activity.findViewById(R.id.accept_btn)).getText().toString();
    }

    /**
     * Matches the row's displayed name, such as "Notes", clicks that row and drains the main
     * looper. If no row matches, the test fails.
     */
    private void tapRow(String packageName) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // findViewHolderForAdapterPosition returns null for rows that are not laid out, so
            // this relies on every test row fitting on screen.
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            if (((TextView) holder.itemView.findViewById(R.id.recommend_app_name)).getText().toString()
                    .equals(packageName)) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row " + packageName);
    }

    /**
     * Sets the GET_USAGE_STATS app op for this app's uid. MODE_ALLOWED makes the screen see usage
     * access, and MODE_IGNORED makes it see none.
     */
    private void grantUsageAccess(int mode) {
        ((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE))
                .setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), app.getPackageName(), mode);
    }

    @Test
    public void listsAppsWithRecommendedCountAndTapsLockAndUnlock() throws Exception {
        open();
        // The loading view must be hidden once the list is ready.
        assertEquals(View.GONE, activity.findViewById(R.id.loadingView).getVisibility());
        // One row per installed launcher app, so three.
        assertEquals(3, list.getAdapter().getItemCount());
        TextView header = activity.findViewById(R.id.sensitive_apps_format);
        // Only Chat counts as sensitive.
        assertEquals("1 sensitive apps found", header.getText().toString());
        Spanned text = (Spanned) header.getText();
        AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
        // The size span must end at index 1, so it covers just the one-digit count.
        assertEquals(1, text.getSpanEnd(spans[0]));
        // On the first launch nothing is preselected, so the button shows Proceed with 0.
        assertEquals("Proceed 0", buttonText());

        LockedAppDao dao = new LockedAppDao(app);
        // A tap locks the package in the database immediately, and the button switches to Protect
        // with the selection count.
        tapRow("Notes");
        assertEquals(Collections.singleton("com.example.notes"), dao.getLockedPackages());
        assertEquals("Protect 1", buttonText());
        // A second tap on the same row unlocks it, and the button returns to Proceed 0.
        tapRow("Notes");
        assertTrue(dao.getLockedPackages().isEmpty());
        assertEquals("Proceed 0", buttonText());
    }

    @Test
    public void rowsOfOnePackageFlipTogether() throws Exception {
        // Gives Notes a second launcher activity, so the list has four rows.
        addLauncherActivity("com.example.notes", "Second");
        open();
        // Rows are counted per launcher activity, not per package.
        assertEquals(4, list.getAdapter().getItemCount());
        int notesRows = 0;
        for (int i = 0; i < 4; i++) {
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            TextView name = holder.itemView.findViewById(R.id.recommend_app_name);
            // The post-increment compares the old value, so only the first Notes row is clicked,
            // while every Notes row is counted.
            if (name.getText().toString().equals("Notes") && notesRows++ == 0) {
                holder.itemView.performClick();
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        int checked = 0;
        for (int i = 0; i < 4; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (((android.widget.CheckBox) row.findViewById(R.id.recommend_app_check)).isChecked()) {
                checked++;
            }
        }
        // Clicking one Notes row checks both rows of that package.
        assertEquals(2, checked);
        // The button counts checked rows, so one package with two rows gives 2.
        assertEquals("Protect 2", buttonText());
    }

    @Test
    public void acceptWithPermissionSavesEnablesAndOpensNextScreen() throws Exception {
        // With usage access granted, accept proceeds straight away without asking.
        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        open();
        tapRow("Chat");
        // Accept saves the selection and sets both flags before it leaves.
        activity.findViewById(R.id.accept_btn).performClick();
        // The protect-info screen comes next because applock_protect_info_set is unset.
        assertEquals(SplashSetProtectInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        GlobalPrefs prefs = GlobalPrefs.getInstance(app);
        // After accept, the guide-finished and lock-enabled flags are stored as true.
        assertTrue(prefs.getBoolean("applock_guide_finished", false));
        assertTrue(prefs.getBoolean("applock_enabled", false));
        assertEquals(Collections.singleton("com.example.chat"), new LockedAppDao(app).getLockedPackages());
    }

    @Test
    public void afterTheFirstLaunchRecommendedAppsStartSelectedAndAreSaved() throws Exception {
        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        // With the guide already finished, Chat starts selected, and accepting saves it without
        // any tap.
        GlobalPrefs.getInstance(app).putBoolean("applock_guide_finished", true);
        open();
        // Chat is preselected, so the button starts at Protect 1.
        assertEquals("Protect 1", buttonText());
        activity.findViewById(R.id.accept_btn).performClick();
        assertEquals(Collections.singleton("com.example.chat"), new LockedAppDao(app).getLockedPackages());
    }

    /**
     * With protect info already set, accept opens the app list instead of the protect-info screen.
     */
    @Test
    public void acceptWithProtectInfoSetOpensAppListAndFastTapsAreDropped() throws Exception {
        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        GlobalPrefs.getInstance(app).putBoolean("applock_protect_info_set", true);
        open();
        // Two clicks in a row must start only one screen.
        activity.findViewById(R.id.accept_btn).performClick();
        activity.findViewById(R.id.accept_btn).performClick();
        assertEquals(AppListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity consumes one start per call, so null here means the second click
        // started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void acceptWithoutPermissionAsksAndChoiceOneSavesOffTheUiThread() throws Exception {
        // Without usage access, accept asks first instead of leaving the screen.
        grantUsageAccess(AppOpsManager.MODE_IGNORED);
        open();
        tapRow("Maps");
        activity.findViewById(R.id.accept_btn).performClick();
        // A permission dialog must be showing, and the screen must still be open.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertFalse(activity.isFinishing());
        // The positive choice starts the permission screen for result with request code 3.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive choice must start the permission screen with request code 3.
        assertEquals(3, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        final GlobalPrefs prefs = GlobalPrefs.getInstance(app);
        // The save runs off the UI thread, so the test polls. The stored form is the package name
        // followed by '#'.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "com.example.maps#".equals(prefs.getString("applock_protected_apps", null));
            }
        });
        assertTrue(prefs.getBoolean("applock_guide_finished", false));
        assertTrue(prefs.getBoolean("applock_permission_dialog_shown", false));
    }

    @Test
    public void permissionResultFollowsOnlyRequestThree() throws Exception {
        open();
        grantUsageAccess(AppOpsManager.MODE_ALLOWED);
        // A result for request 4 is ignored: nothing starts and the screen stays open.
        shadowOf(activity).callOnActivityResult(4, 0, null);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(activity.isFinishing());
        // Request 3 rechecks access, which was granted after open, and proceeds to the
        // protect-info screen.
        shadowOf(activity).callOnActivityResult(3, 0, null);
        assertEquals(SplashSetProtectInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstPermissionEventGoesOutOnceOverTwoReturns() throws Exception {
        grantUsageAccess(AppOpsManager.MODE_IGNORED);
        open();
        shadowOf(activity).callOnActivityResult(3, 0, null);
        shadowOf(activity).callOnActivityResult(3, 0, null);
        // With a limit of -1, split keeps trailing empty pieces, so the number of pieces minus one
        // equals the number of occurrences. For example, "a first_permission_get " splits into 2
        // pieces, giving 1.
        assertEquals(1, TestSupport.events().split("first_permission_get ", -1).length - 1);
    }

    @Test
    public void homeKeyLeavesProtectPendingUntilTheScreenShowsAgain() throws Exception {
        open();
        // A close-system-dialogs broadcast with reason homekey must set the protect-pending flag.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(GlobalPrefs.getInstance(app).getBoolean("applock_protect_pending", false));
        // Showing the screen again through restart and start must clear the flag.
        controller.pause().stop().restart().start();
        assertFalse(GlobalPrefs.getInstance(app).getBoolean("applock_protect_pending", false));
        // Destroys the screen so the receivers it registered are released before the next test.
        controller.pause().stop().destroy();
    }
}
