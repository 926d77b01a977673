/*
 * Drives the deep-scan result screen under Robolectric against real files on the emulated external
 * storage: one file holding the test signature and two clean ones, one of them in a subfolder.
 * Each test opens the screen and advances the main looper in 100 ms steps through idleUntil until
 * the scan's asynchronous result reaches the expected state. It then asserts on the list, the
 * dialogs, the helper state and the started activities. The shared VirusScanHelper singleton holds
 * the scan result the screen shows, so tests reach into its issue list to make a delete fail.
 * Deletion, repair, the safe result, a scan delayed behind a database update, menus and last-scan
 * wording are covered.
 */
package com.ralsadex.security.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralsadex.applock.module.launch.activity.SplashSetProtectInfoActivity;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.utils.VirusScanHelper;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.listener.UpdateListener;
import com.zalvilor.security.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import bean.ScanItem;
import globalpref.GlobalPrefs;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DeepScanResultTest {

    /**
     * Content the scan is expected to flag; the details dialog names it EICAR-Test-File. It is
     * written after other bytes, and the file still counts as infected.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    private Application app;
    private VirusDeepScanResultActivity activity;
    /**
     * The one file the scan should report; clean1 and clean2 must survive every delete and repair.
     */
    private File infected;
    private File clean1;
    private File clean2;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        File storage = Environment.getExternalStorageDirectory();
        storage.mkdirs();
        // Three files in all, one of them in a subfolder, so the file count of 3 asserted later
        // shows the scan walks into directories.
        infected = write(storage, "download.apk", "junk" + EICAR);
        clean1 = write(storage, "notes.txt", "shopping list");
        clean2 = write(new File(storage, "photos"), "cat.jpg", "not a virus");
    }

    private static File write(File dir, String name, String content) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        // ISO-8859-1 maps each character of these ASCII strings to one byte, so the file holds
        // exactly the text given.
        Files.write(file.toPath(), content.getBytes("ISO-8859-1"));
        return file;
    }

    /** Runs the screen's messages until it reaches the state the test then asserts. */
    private void idleUntil(final Callable<Boolean> condition) throws Exception {
        // The condition is checked before time advances, so a state already reached costs no
        // looper time. Otherwise the main looper runs another 100 ms of posted and delayed
        // messages, which lets animations and timed reveals progress between checks.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                if (condition.call()) {
                    return true;
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                return false;
            }
        });
    }

    private RecyclerView riskList() {
        return activity.findViewById(R.id.deep_rv_risk_list);
    }

    /** Opens the screen and waits for the scan's result list. */
    private void openWithResult() throws Exception {
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // All three checks are needed: before setup finishes the list or its adapter can
                // be null, and row 0 has no view holder until the result is bound and laid out.
                return riskList() != null && riskList().getAdapter() != null
                        && riskList().findViewHolderForAdapterPosition(0) != null;
            }
        });
    }

    private View row(int position) {
        // Callers must first make sure the row is bound: a missing view holder throws
        // NullPointerException here.
        return riskList().findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.ll_item_top);
    }

    @Test
    public void scanShowsTheInfectedFileAndDetailsNameIt() throws Exception {
        openWithResult();
        // Danger state and a file count of 3, but only one list row: only the infected file
        // becomes an issue.
        assertEquals(VirusScanHelper.STATE_DANGER, VirusScanHelper.getInstance().getState());
        assertEquals(3, VirusScanHelper.getInstance().getFileCount());
        assertEquals(1, riskList().getAdapter().getItemCount());
        TextView detail = row(0).findViewById(R.id.risk_item_detail);
        assertEquals(infected.getAbsolutePath(), detail.getText().toString());
        assertEquals("1 threat found", ((TextView) activity.findViewById(R.id.deep_title_des2)).getText().toString());
        assertEquals("Scan results", activity.getSupportActionBar().getTitle().toString());

        // The second tap comes at once, with no looper time between the two, so only one dialog
        // may be shown.
        row(0).performClick();
        row(0).performClick();
        assertEquals("a second tap within a second opens nothing", 1, ShadowDialog.getShownDialogs().size());
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals(infected.getAbsolutePath(),
                ((TextView) details.findViewById(R.id.tv_details_appname)).getText().toString());
        assertEquals("EICAR-Test-File", ((TextView) details.findViewById(R.id.tv_details_name_value)).getText().toString());
        assertEquals("Danger: ", ((TextView) details.findViewById(R.id.level)).getText().toString());
        assertEquals(2, ((ListView) details.findViewById(R.id.lv_detail)).getAdapter().getCount());

        // The decor view is measured and laid out at 480 by 800 before drawing, since without a
        // layout pass at that size the views have no bounds to draw into; native graphics mode
        // makes the drawn pixels real.
        Bitmap shot = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        root.draw(new Canvas(shot));
        // The PNG goes to target/, which must already exist or the FileOutputStream constructor
        // throws.
        try (FileOutputStream out = new FileOutputStream("target/deep-scan-result.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Comparing a top-left pixel with one near the bottom centre only proves that something
        // was drawn, not what.
        assertTrue("the screen draws more than one colour", shot.getPixel(10, 10) != shot.getPixel(240, 790));
    }

    @Test
    public void uninstallInDetailsDeletesFileAndOpensFreshScreenWhenNoneLeft() throws Exception {
        openWithResult();
        row(0).performClick();
        // Uninstall in the dialog deletes the file at the issue's path; idling the looper lets the
        // list update and the restart run.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_details_uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(infected.exists());
        assertTrue(clean1.exists());
        assertTrue(clean2.exists());
        assertEquals(0, riskList().getAdapter().getItemCount());
        // With no issues left, the screen finishes and starts a new instance of itself.
        assertTrue(activity.isFinishing());
        assertEquals(VirusDeepScanResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteThatFailsLeavesTheRow() throws Exception {
        openWithResult();
        // A folder with a file in it: File.delete returns false on a non-empty directory, so
        // pointing the issue's path here makes the delete fail.
        File folder = write(new File(infected.getParentFile(), "folder"), "inside.txt", "x").getParentFile();
        ScanItem undeletable = VirusScanHelper.getInstance().getIssueList().get(0);
        // The path is changed after the list is shown and before the tap, so the uninstall acts on
        // the folder.
        undeletable.setPath(folder.getAbsolutePath());
        row(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_details_uninstall).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The failed delete leaves the folder, the row and the screen as they were.
        assertTrue(folder.exists());
        assertEquals(1, riskList().getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
    }

    /** The repair bar shows once the result's animation has ended: the user taps it then. */
    private void tapRepairOnceShown() throws Exception {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.deep_btn_repair_parent).getVisibility() == View.VISIBLE;
            }
        });
        // The tap goes to the group inside the repair bar; the wait above ensures the bar is on
        // screen first.
        activity.findViewById(R.id.deep_btn_repair_group).performClick();
    }

    @Test
    public void repairEndsAtAFileItCannotDeleteAndTheRowOpensAgain() throws Exception {
        openWithResult();
        File folder = write(new File(infected.getParentFile(), "folder"), "inside.txt", "x").getParentFile();
        // The same failing-delete setup as in deleteThatFailsLeavesTheRow, here driven through
        // repair.
        VirusScanHelper.getInstance().getIssueList().get(0).setPath(folder.getAbsolutePath());
        tapRepairOnceShown();
        // Repair is over when the bar is hidden again; the row stays and the screen does not
        // restart.
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.deep_btn_repair_parent).getVisibility() == View.GONE;
            }
        });
        assertEquals(View.GONE, activity.findViewById(R.id.deep_btn_repair_parent).getVisibility());
        assertEquals(1, riskList().getAdapter().getItemCount());
        assertFalse(activity.isFinishing());
        // After a failed repair, the row must still open its details dialog.
        row(0).performClick();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void repairDeletesFoundFilesAndEndsWithFreshScreen() throws Exception {
        openWithResult();
        // Repair runs across looper messages, so the test waits until the screen finishes.
        tapRepairOnceShown();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        assertFalse(infected.exists());
        assertTrue(clean1.exists());
        assertTrue(clean2.exists());
        assertEquals(View.GONE, activity.findViewById(R.id.deep_btn_repair_parent).getVisibility());
        Intent fresh = shadowOf(activity).getNextStartedActivity();
        assertEquals(VirusDeepScanResultActivity.class.getName(), fresh.getComponent().getClassName());

        // The new screen is built from the intent the old one started, as the system would launch
        // it.
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class, fresh).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Even a safe result binds a row 0, so a bound row 0 marks the result as shown.
                return riskList() != null && riskList().findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals("the fresh screen shows the safe result", "Your device is safe",
                ((TextView) activity.findViewById(R.id.deep_title_des1)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.deep_bottom_secureview).getVisibility());
    }

    @Test
    public void scanHeldUpPastTheSafeRevealEndsWithItsFindingOnScreen() throws Exception {
        // The latch holds back the mock server's reply, keeping the database update busy until the
        // test releases it.
        final CountDownLatch release = new CountDownLatch(1);
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                release.await();
                return new MockResponse().setResponseCode(404);
            }
        });
        server.start();
        try {
            // A slow virus-database update holds the engine: the screen's deep scan waits behind it.
            app.getSharedPreferences("virusengine", Context.MODE_PRIVATE).edit()
                    .putString("update_location", server.url("/virus.db").toString()).commit();
            // The listener does nothing: the update is started only to occupy the engine, and its
            // result is ignored.
            VirusEngine.getInstance(app, null).updateVirusDb(new UpdateListener() {
                @Override
                public void onUpdateStart() {
                }

                @Override
                public void onUpdateResult(int statuscode, String version, String data) {
                }
            });
            activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
            // Five seconds of looper time pass while the scan is still held, outlasting the
            // screen's safe reveal; the scan's finding must still replace it.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // Releasing the latch answers the request with 404, which ends the update and lets the
            // scan go on.
            release.countDown();
            idleUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return riskList() != null && riskList().findViewHolderForAdapterPosition(0) != null;
                }
            });
        } finally {
            // Counting down again is harmless, and it ensures a failure above never leaves the
            // dispatcher thread waiting, so shutdown can return.
            release.countDown();
            server.shutdown();
        }
        assertEquals(infected.getAbsolutePath(),
                ((TextView) row(0).findViewById(R.id.risk_item_detail)).getText().toString());
        // A laid-out height shows the row is visible, not only bound.
        assertTrue("the row is on screen", row(0).getHeight() > 0);
        assertEquals("Threats found", ((TextView) activity.findViewById(R.id.deep_title_des1)).getText().toString());
        assertEquals("no recommend page", 1,
                ((ViewGroup) activity.findViewById(R.id.deep_content_container)).getChildCount());
        assertEquals("no safe summary", View.INVISIBLE, activity.findViewById(R.id.deep_bottom_secureview).getVisibility());
    }

    @Test
    public void safeResultShowsRecommendationLeadingToAppLock() throws Exception {
        // Removing the infected file before the screen opens makes the scan come back safe.
        infected.delete();
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return riskList() != null && riskList().findViewHolderForAdapterPosition(0) != null;
            }
        });
        assertEquals(VirusScanHelper.STATE_SAFE, VirusScanHelper.getInstance().getState());
        assertEquals("Your device is safe", ((TextView) activity.findViewById(R.id.deep_title_des1)).getText().toString());
        // Row 0 of a safe result is the recommendation; the app-lock setup screen it starts is
        // read from the application's shadow, not the activity's.
        riskList().findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(SplashSetProtectInfoActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void safeResultWithoutRecommendationsShowsDoneThatCloses() throws Exception {
        infected.delete();
        // With this flag set the recommendation is expected to be absent, so the screen offers its
        // Done button instead.
        GlobalPrefs.getInstance(app).putBoolean("applock_protect_info_set", true);
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return activity.findViewById(R.id.deep_bottom_btn).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("Done", ((TextView) activity.findViewById(R.id.deep_bottom_btn)).getText().toString());
        activity.findViewById(R.id.deep_bottom_btn).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void menuAndKeys() throws Exception {
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
        // The SD scan item restarts this same screen, while the settings item opens
        // VirusSettingActivity.
        shadowOf(activity).clickMenuItem(R.id.action_sd_scan);
        assertEquals(VirusDeepScanResultActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(VirusSettingActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // Back is sent straight through onKeyDown and is expected to finish the screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(activity.isFinishing());

        // A second screen is needed because the first is already finishing; the home item must
        // finish it too.
        VirusDeepScanResultActivity other = Robolectric.buildActivity(VirusDeepScanResultActivity.class).setup().get();
        shadowOf(other).clickMenuItem(android.R.id.home);
        assertTrue(other.isFinishing());
    }

    @Test
    public void lastScanWordingBuckets() throws Exception {
        // Only create() runs, so the texts checked first are the ones onCreate leaves before any
        // scan is recorded.
        activity = Robolectric.buildActivity(VirusDeepScanResultActivity.class).create().get();
        TextView lastScan = activity.findViewById(R.id.deep_iv_main_des2);
        assertEquals("Last scan: never", lastScan.getText().toString());
        assertEquals("never scanned",
                ((TextView) activity.findViewById(R.id.deep_iv_main_des1)).getText().toString());

        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        prefs.setFirstScanDone();
        // A day is 86400000 ms. Worked example: 15 * day = 1296000000 ms back gives "2 weeks ago",
        // and 90 days lies past the month buckets.
        long day = 86400000L;
        Object[][] buckets = {{0L, "today"}, {day + 1000, "1 day ago"}, {3 * day, "3 days ago"},
                {8 * day, "1 week ago"}, {15 * day, "2 weeks ago"}, {60 * day, "2 months ago"},
                {90 * day, "a long time ago"}};
        com.ralsadex.security.ui.DeepBottomLayout bottom = activity.findViewById(R.id.deep_result_parent);
        for (Object[] bucket : buckets) {
            // The time is stored as now minus the offset, so by the time refresh() reads the clock
            // the elapsed time is at least the offset.
            prefs.setLong("last_scan_time", System.currentTimeMillis() - (Long) bucket[0]);
            // refresh() is called in each round so the text reflects the time just stored.
            bottom.refresh();
            assertEquals("Last scan: " + bucket[1], lastScan.getText().toString());
        }
    }
}
