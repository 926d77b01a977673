/*
 * Drives the scan service end to end under Robolectric. setUp resets the app and starts
 * ScanService, and each test then feeds it intents whose service_intent_type extra picks the work
 * (2 the scheduled tick, 3 a database update, 4 a cancel). Tests also bind to it as IScanService
 * or broadcast package and click intents. Results are read from the shadow notification and alarm
 * managers, stored preferences and the TestSupport event log. Because the service works off the
 * test thread, waitForNotification and TestSupport.waitFor poll, rerunning started services each
 * round, until the expected state shows up or the wait limit runs out.
 */
package com.ralsadex.security.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.ralsadex.security.MainActivity;
import com.ralsadex.security.activity.MainScanResultAcitivity;
import com.ralsadex.security.activity.VirusSettingActivity;
import com.ralsadex.security.aidl.IScanService;
import com.ralsadex.security.aidl.ScanCallback;
import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.receiver.TimeReceiver;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.virusengine.entry.BugInfo;
import com.ralsadex.security.virusengine.entry.MemoryScanInfo;
import com.ralsadex.security.virusengine.entry.PrivacyInfo;
import com.ralsadex.security.virusengine.entry.ScanInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import testsupport.Host;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class SecurityServiceTest {

    /**
     * The standard antivirus test string. A package file holding it, even after other bytes, must
     * be flagged as dangerous, while the files without it are reported safe.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    /**
     * tearDown puts this default zone back, since the tests that fake the local hour may leave the
     * zone changed.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private Host host;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        // resetApp comes first so prefs and logged events from an earlier test cannot leak in. The
        // service is then started once, so the booster and alarms it sets up are in place before
        // every test.
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        host = new Host(app);
        app.startService(new Intent(app, ScanService.class));
        host.runStartedServices();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** Installs a package whose file holds the given text. */
    static void installApp(Application app, String pkg, String content) throws Exception {
        // The text is written as ISO-8859-1, one byte per character, so the file that sourceDir
        // points the scanner at holds exactly the given characters.
        File apk = File.createTempFile(pkg, ".apk");
        Files.write(apk.toPath(), content.getBytes("ISO-8859-1"));
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.nonLocalizedLabel = pkg;
        // Registering through the shadow package manager makes the package visible to scans and to
        // the package broadcasts below.
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private void start(Intent intent) throws Exception {
        // setClass aims any intent at ScanService, so callers only build the extras.
        // runStartedServices then has the service handle it.
        app.startService(intent.setClass(app, ScanService.class));
        host.runStartedServices();
    }

    private Notification waitForNotification(int id, String text) throws Exception {
        // Polls every 20 ms until TestSupport.WAIT_LIMIT_MS passes, rerunning started services
        // each round so work started in between is also driven.
        long end = System.currentTimeMillis() + TestSupport.WAIT_LIMIT_MS;
        while (System.currentTimeMillis() < end) {
            host.runStartedServices();
            Notification n = notifications.getNotification(id);
            // A notification matches when text is null, when its toString contains text, or when
            // its title equals text exactly. On timeout the test fails naming the id and text.
            if (n != null && (text == null || n.toString().contains(text) || String.valueOf(
                    n.extras.get(Notification.EXTRA_TITLE)).equals(text))) {
                return n;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no notification " + id + " " + text);
    }

    @Test
    public void serviceStartsBoosterAndSetsTheTickAlarm() {
        assertTrue(host.running().containsKey("com.zalvilor.booster.service.BoostService"));
        boolean tick = false;
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // An alarm without a PendingIntent is skipped. The tick is the alarm whose intent
            // carries service_intent_type 2 and repeats every hour.
            Intent intent = alarm.operation == null ? null : shadowOf(alarm.operation).getSavedIntent();
            tick |= intent != null && intent.getIntExtra("service_intent_type", -1) == 2
                    && alarm.getIntervalMs() == AlarmManager.INTERVAL_HOUR;
        }
        assertTrue(tick);
    }

    @Test
    public void boundClientQuickScanReportsEachItemAndTheFinish() throws Exception {
        // One package file holds the test string after a header, the other plain text, so the
        // quick scan has one dangerous and one safe item.
        installApp(app, "com.example.bad", "header" + EICAR);
        installApp(app, "com.example.good", "plain content");
        // Copy-on-write lists let the callback append while the test thread polls and iterates
        // them.
        List<String> calls = new CopyOnWriteArrayList<>();
        List<ScanInfo> items = new CopyOnWriteArrayList<>();
        // onBind returns the binder cast to IScanService, so the test calls it in process as a
        // bound client would.
        IScanService service = (IScanService) host.get(ScanService.class).onBind(new Intent());
        service.registerCallback(new RecordingCallback(calls, items));
        // Registering must already have called onInitSuccess, so "init" is the first recorded
        // call.
        assertEquals("engine ready before the callback is told on registering", "init", calls.get(0));
        service.startQuickVirusScan();
        // The wait ends on fakeFinish, after which the start, finish and per-item calls are all
        // checked.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return calls.contains("fakeFinish");
            }
        });
        assertTrue(calls.containsAll(Arrays.asList("start", "finish", "fakeFinish")));
        boolean badFlagged = false;
        boolean goodSafe = false;
        // Each scanned package arrives as a ScanInfo through onScanOneComplete. The package
        // holding the test string must be dangerous and the plain one not.
        for (ScanInfo info : items) {
            badFlagged |= info.getAppInfo().getPackageName().equals("com.example.bad") && info.getAppInfo().isDanger();
            goodSafe |= info.getAppInfo().getPackageName().equals("com.example.good") && !info.getAppInfo().isDanger();
        }
        assertTrue(badFlagged);
        assertTrue(goodSafe);
    }

    /** Runs the 05:00 tick with a daily schedule and waits for its notification on 11113. */
    private Notification scheduledScanAtFive(String title) throws Exception {
        // 1001 is the daily interval, and hour 5 is when a daily tick scans;
        // tickOutsideFiveOrOffDayDoesNotScan shows hour 6 does nothing.
        SharedPrefsUtil.getInstance().setScheduledScanningInterval(1001);
        TestSupport.setLocalHour(5);
        start(new Intent().putExtra("service_intent_type", 2));
        return waitForNotification(11113, title);
    }

    /** The scan is marked finished just after its notification is posted. */
    private void waitForScanFinished() throws Exception {
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return SharedPrefsUtil.getInstance().hasScanned();
            }
        });
    }

    @Test
    public void tickAtFiveWithDailyIntervalScansAndPostsRiskNotification() throws Exception {
        installApp(app, "com.example.bad", EICAR);
        // isFirstScan stays true until a scan finishes, then turns false together with hasScanned.
        assertTrue("before any scan, the next is the first", SharedPrefsUtil.getInstance().isFirstScan());
        Notification risk = scheduledScanAtFive("Scheduled scan found threats");
        // The risk notification names the flagged package in its extras, and its text counts
        // threats: one flagged package gives "1 threat needs your attention".
        assertEquals("com.example.bad", risk.extras.getString("package_name"));
        assertEquals("1 threat needs your attention", risk.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        waitForScanFinished();
        assertTrue(SharedPrefsUtil.getInstance().hasScanned());
        assertFalse(SharedPrefsUtil.getInstance().isFirstScan());
    }

    @Test
    public void safeTickAtFiveLeavesTheSafeNotification() throws Exception {
        // With no dangerous package installed, the same scheduled tick posts the safe title on
        // 11113.
        scheduledScanAtFive("Scheduled scan: safe");
    }

    @Test
    public void boundClientFakeScanReachesItsCallbackOnly() throws Exception {
        installApp(app, "com.example.bad", EICAR);
        // A scheduled scan runs to its end first, so its automatic_scan_time event is already
        // logged before the fake scan starts.
        scheduledScanAtFive("Scheduled scan found threats");
        waitForScanFinished();

        final List<String> calls = new CopyOnWriteArrayList<>();
        IScanService service = (IScanService) host.get(ScanService.class).onBind(new Intent());
        service.registerCallback(new RecordingCallback(calls, new ArrayList<ScanInfo>()));
        // The fake scan only drives the callback path, and its finish must reach the registered
        // callback.
        service.startFakeScan(50);
        TestSupport.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return calls.contains("fakeFinish");
            }
        });
        assertTrue(calls.contains("fakeFinish"));
        // split with limit -1 keeps trailing empty pieces, so pieces minus one counts occurrences
        // even when the event ends the log. One scheduled scan gives two pieces, so 1, and a
        // repeat report after the fake scan would give 2.
        assertEquals("the scheduled scan is not told again", 1,
                TestSupport.events().split("automatic_scan_time ", -1).length - 1);
    }

    @Test
    public void secondServiceCreateKeepsTheDailyAlarm() throws Exception {
        long first = dailyAlarmTime();
        // The 20 ms pause means a trigger time taken from the current clock would differ after the
        // second create, so an equal time shows the daily alarm was left as it was.
        Thread.sleep(20);
        org.robolectric.Robolectric.buildService(ScanService.class).create();
        assertEquals(first, dailyAlarmTime());
    }

    private long dailyAlarmTime() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms()) {
            // The daily alarm is the one whose intent targets TimeReceiver. It must be RTC_WAKEUP,
            // and its trigger time is what the caller compares.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(TimeReceiver.class.getName())) {
                assertEquals("the alarm wakes the phone", AlarmManager.RTC_WAKEUP, alarm.type);
                return alarm.triggerAtTime;
            }
        }
        throw new AssertionError("no daily alarm");
    }

    @Test
    public void tickOutsideFiveOrOffDayDoesNotScan() throws Exception {
        installApp(app, "com.example.bad", EICAR);
        SharedPrefsUtil.getInstance().setScheduledScanningInterval(1001);
        // Hour 6 with the daily interval must do nothing. The second start uses 1003, the monthly
        // interval, at hour 5.
        TestSupport.setLocalHour(6);
        start(new Intent().putExtra("service_intent_type", 2));
        SharedPrefsUtil.getInstance().setScheduledScanningInterval(1003);
        TestSupport.setLocalHour(5);
        // The monthly case depends on the date in GMT+8. On the first of the month there, the scan
        // runs and posts the threat notification; on any other day nothing may appear.
        Calendar china = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
        start(new Intent().putExtra("service_intent_type", 2));
        if (china.get(Calendar.DAY_OF_MONTH) == 1) {
            waitForNotification(11113, "Scheduled scan found threats");
        } else {
            // There is no notification to wait for, so the test sleeps 300 ms to give any started
            // scan time to post, then drives the services once more before checking.
            Thread.sleep(300);
            host.runStartedServices();
            assertNull("monthly scans only on the first", notifications.getNotification(11113));
        }
    }

    @Test
    public void updateIntentUpdatesDatabaseAndLeavesFinishedNotification() throws Exception {
        File list = File.createTempFile("signatures", ".txt");
        // The list file is a "#version" header line followed by tab-separated name and signature
        // lines. update_location in the virusengine preferences points the update at this file.
        Files.write(list.toPath(), "#version 7\nTest-Sig\tBAD-BYTES\n".getBytes("UTF-8"));
        app.getSharedPreferences("virusengine", Context.MODE_PRIVATE).edit()
                .putString("update_location", list.getAbsolutePath()).commit();
        // Type 3 runs the update only with startUpdateVirus set. Success stamps
        // getVirusDbUpdateTime above 0 and posts the finished title on 1009.
        start(new Intent().putExtra("service_intent_type", 3).putExtra("startUpdateVirus", true));
        Notification done = waitForNotification(1009, "Virus database updated");
        assertNotNull(done);
        assertTrue(SharedPrefsUtil.getInstance().getVirusDbUpdateTime() > 0);

        // With update_location removed, the same request fails and 1009 switches to the failure
        // title.
        app.getSharedPreferences("virusengine", Context.MODE_PRIVATE).edit().remove("update_location").commit();
        start(new Intent().putExtra("service_intent_type", 3).putExtra("startUpdateVirus", true));
        waitForNotification(1009, "Virus database update failed");
        // A type-3 intent without the startUpdateVirus extra must leave 1009 showing the failure
        // title from before.
        start(new Intent().putExtra("service_intent_type", 3));
        assertEquals("without startUpdateVirus nothing runs", "Virus database update failed",
                notifications.getNotification(1009).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void clickRoutesByTypeAndMarksStoredList() throws Exception {
        // Stored entries read "id:package". Tapping the 1005 notification rewrites only its own
        // entry to "1005_" and keeps "1006:b" unchanged.
        SharedPrefsUtil.saveObject(app, "notification_id_pkg", "notification_id_pkg",
                new ArrayList<>(Arrays.asList("1005:a", "1006:b")));
        NotificationUtil.sendLongTimeNoScanNotification();
        host.runStartedServices();
        notifications.getNotification(1005).contentIntent.send();
        // The PendingIntent is delivered on the main looper, so the looper is idled before
        // checking what was started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Arrays.asList("1005_", "1006:b"),
                SharedPrefsUtil.loadObject(app, "notification_id_pkg", "notification_id_pkg"));

        // Click types and the activity each must open, index by index: 1004 the scan results, 1012
        // the virus settings screen, 1003 no activity, and 0 nothing at all.
        int[] types = {1004, 1012, 1003, 0};
        String[] targets = {MainScanResultAcitivity.class.getName(), VirusSettingActivity.class.getName(), null, null};
        for (int i = 0; i < types.length; i++) {
            // Each click is a broadcast to NotificationClickReceiver carrying only
            // notification_type, so the type alone chooses the route.
            app.sendBroadcast(new Intent(app, com.ralsadex.security.receiver.NotificationClickReceiver.class)
                    .putExtra("notification_type", types[i]));
            shadowOf(Looper.getMainLooper()).idle();
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(targets[i], opened == null ? null : opened.getComponent().getClassName());
            // Only the settings route also tags the opened screen with enter_from, marking entry
            // from a notification.
            if (types[i] == 1012) {
                assertEquals("enter_from_notification", opened.getStringExtra("enter_from"));
            }
        }
        // After the loop, the 1003 click is checked to have started ScanService instead of an
        // activity.
        assertEquals("1003 hands the click to the service", ScanService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void guardLevelsLetEqualPassAndHigherBlock() throws Exception {
        // checkAndClearNotifications compares a level with the stored ongoing state. Against 9998,
        // both 9998 and 9999 pass and 9997 is refused.
        SharedPrefsUtil.getInstance().setCurrentOngoingNotifyState(9998);
        assertTrue(NotificationUtil.checkAndClearNotifications(11113, 9998));
        assertTrue(NotificationUtil.checkAndClearNotifications(11113, 9999));
        assertFalse(NotificationUtil.checkAndClearNotifications(11113, 9997));

        // Posting a guarded notification at 9999 stores 9999 as the ongoing state. The later
        // background-scan notification therefore leaves the danger title on 11113 and the state at
        // 9999.
        NotificationUtil.showGuardedNotification(11113, com.ralsadex.security.R.drawable.notification_danger,
                "Threat", "1 threat", "com.example.bad", 1010, 9999);
        waitForNotification(11113, "Threat");
        NotificationUtil.showBackgroundScanNotification(1112, 1021);
        host.runStartedServices();
        assertEquals("a safe background result keeps the danger notification", "Threat",
                notifications.getNotification(11113).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(9999, SharedPrefsUtil.getInstance().getCurrentOngoingNotifyState());
    }

    @Test
    public void cancelTypesAndIntentWithoutType() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Three notifications are posted: id 1 carries package_name in its extras, ids 2 and 3 do
        // not.
        Notification forPkg = new Notification();
        forPkg.extras.putString("package_name", "com.example.x");
        nm.notify(1, forPkg);
        nm.notify(2, new Notification());
        nm.notify(3, new Notification());
        // An intent with no type, and type 4 with no cancel_type, cancel nothing. Then cancel_type
        // "1" removes by package_name, "3" by notification_id, and "2" everything left.
        start(new Intent());
        start(new Intent().putExtra("service_intent_type", 4));
        assertEquals(3, notifications.size());
        start(new Intent().putExtra("service_intent_type", 4).putExtra("cancel_type", "1").putExtra("package_name", "com.example.x"));
        assertNull(notifications.getNotification(1));
        start(new Intent().putExtra("service_intent_type", 4).putExtra("cancel_type", "3").putExtra("notification_id", 2));
        assertNull(notifications.getNotification(2));
        start(new Intent().putExtra("service_intent_type", 4).putExtra("cancel_type", "2"));
        assertEquals(0, notifications.size());
    }

    @Test
    public void longTimeNoScanRemindsOnceInThirtyDays() throws Exception {
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        // 86400000 ms is one day. A first entry 29 days ago is too early for the reminder on 1005,
        // while 31 days ago passes the 30-day mark.
        prefs.setLong(prefs.firstEnterAppTimeKey, System.currentTimeMillis() - 29 * 86400000L);
        start(new Intent().putExtra("service_intent_type", 2));
        assertNull(notifications.getNotification(1005));
        prefs.setLong(prefs.firstEnterAppTimeKey, System.currentTimeMillis() - 31 * 86400000L);
        start(new Intent().putExtra("service_intent_type", 2));
        assertNotNull(notifications.getNotification(1005));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(1005);
        // The reminder was cancelled by hand, so a null here means this tick did not post it
        // again.
        start(new Intent().putExtra("service_intent_type", 2));
        assertNull("at most once in 30 days", notifications.getNotification(1005));
    }

    @Test
    public void settingsReportAtMostOnceADay() throws Exception {
        SharedPrefsUtil prefs = SharedPrefsUtil.getInstance();
        // With the first entry two hours ago, two ticks in a row must log one setting_timing event
        // and count one report, so the second tick in the same day is skipped.
        prefs.setLong(prefs.firstEnterAppTimeKey, System.currentTimeMillis() - 2 * 3600000L);
        start(new Intent().putExtra("service_intent_type", 2));
        start(new Intent().putExtra("service_intent_type", 2));
        assertEquals(1, TestSupport.events().split("setting_timing ", -1).length - 1);
        assertEquals(1, prefs.getSettingItemsUpdateAnalyticsTimes());
    }

    @Test
    public void installedPackagePostsInstallNotificationThatOpensIt() throws Exception {
        installApp(app, "com.example.fresh", "clean");
        // ACTION_PACKAGE_ADDED with a package: URI makes the app scan the new package. A clean
        // package gets "<package> is safe" on 1051, a flagged one "<package> is dangerous" on
        // 11113.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.fresh")));
        shadowOf(Looper.getMainLooper()).idle();
        Notification install = waitForNotification(1051, null);
        assertEquals("com.example.fresh is safe", install.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        installApp(app, "com.example.bad", EICAR);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.bad")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("com.example.bad is dangerous", waitForNotification(11113, null)
                .extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // After the dangerous package is deleted and its removal broadcast, a later clean install
        // must still post on 1051.
        shadowOf(app.getPackageManager()).deletePackage("com.example.bad");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.bad")));
        installApp(app, "com.example.later", "clean");
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.later")));
        shadowOf(Looper.getMainLooper()).idle();
        waitForNotification(1051, "com.example.later is safe");
    }

    @Test
    public void timeReceiverReportsOnlyWhileProtectionIsOn() {
        // TimeReceiver logs wifi_spy_status and spy_notify_status only while time protection is
        // on; with it off, no wifi_spy_status event appears.
        SharedPrefsUtil.getInstance().setTimeProtectOpen(false);
        new TimeReceiver().onReceive(app, new Intent());
        assertFalse(TestSupport.events().contains("wifi_spy_status"));
        SharedPrefsUtil.getInstance().setTimeProtectOpen(true);
        new TimeReceiver().onReceive(app, new Intent());
        assertTrue(TestSupport.events().contains("wifi_spy_status {value=0}"));
        assertTrue(TestSupport.events().contains("spy_notify_status {status=1}"));
    }

    /**
     * Records the scan callbacks the tests check as plain strings and keeps each per-item
     * ScanInfo. The remaining callbacks do nothing.
     */
    private static class RecordingCallback implements ScanCallback {
        private final List<String> calls;
        private final List<ScanInfo> items;

        RecordingCallback(List<String> calls, List<ScanInfo> items) {
            this.calls = calls;
            this.items = items;
        }

        public void onInitSuccess() { calls.add("init"); }
        /**
         * The total passed to onFileScanStart is dropped; tests only check that the call happened.
         */
        public void onFileScanStart(int total) { calls.add("start"); }
        public void onScanCancel(boolean flag) { calls.add("cancel"); }
        public void onFakeScanCancel() { }
        public void onPrivacyInfo(PrivacyInfo info) { }
        public void onMemoryScanInfo(MemoryScanInfo info) { }
        public void onBugInfo(BugInfo info) { }
        public void onScanFinish(boolean connected) { calls.add("finish"); }
        public void onFakeScanFinish() { calls.add("fakeFinish"); }
        /**
         * Per-item results of the quick scan are kept here for the danger checks.
         */
        public void onScanOneComplete(int current, ScanInfo info) { items.add(info); }
        public void onFakeProgress(float progress) { }
        public void onDeepScanStart() { }
        public void onDeepScanPath(String path) { }
        public void onDeepScanOneComplete(String path, ScanInfo info) { }
        public void onDeepScanPathFinish(String path) { }
        public void onDeepScanSize(long size) { }
        public void onDeepScanFinish() { }
    }
}
