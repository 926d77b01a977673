/*
 * Exercises the booster module. BoostService sets a 15-minute repeating alarm whose intent, fed
 * back to the service, runs one pass of the memory, CPU and battery checks. Battery-change
 * broadcasts reach PoweChangeReceiver, which may open the low-battery tip DialogActivity1 and post
 * the memory notification on 1990. Tapping that notification opens BoosterActivity and counts the
 * click in ClickCountStore. A ModuleEvent given to DialogModule and NotificationModule closes the
 * tip and cancels boost notifications.
 */
package com.zalvilor.booster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;

import com.zalvilor.booster.activity.BoosterActivity;
import com.zalvilor.booster.receivers.NotificationOperateReceiver;
import com.zalvilor.booster.receivers.PoweChangeReceiver;
import com.zalvilor.booster.service.BoostService;
import com.zalvilor.booster.service.modules.DialogModule;
import com.zalvilor.booster.service.modules.NotificationModule;
import com.zalvilor.booster.utils.BoosterConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.TimeZone;

import dialog.DialogActivity1;
import globalpref.GlobalPrefs;
import monitor.device.event.ModuleEvent;
import notification.ClickCountStore;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class BoosterTest {

    private final TimeZone zone = TimeZone.getDefault();
    private Application app;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // The local hour is pinned to 10 so the results do not depend on when the tests run.
        TestSupport.setLocalHour(10);
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Creating the service schedules the repeating alarm that the first test reads.
        Robolectric.buildService(BoostService.class).create();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private void setMemoryUsedPercent(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        // Used percent is (totalMem - availMem) / totalMem. With totalMem 1000 and percent 80,
        // availMem is 200, so 800 of 1000 are used, which is 80%.
        info.totalMem = 1000;
        info.availMem = 1000 - percent * 10;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(info);
    }

    private void batteryChanged(int level, int status) {
        // Zeroing lastReceiveTime lifts the receiver's throttle, so every call through this helper
        // is judged. A broadcast sent around it within five minutes of the last one opens nothing,
        // as the throttle test shows.
        PoweChangeReceiver.lastReceiveTime = 0;
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void serviceSetsAlarmWhosePassDrivesTheModules() throws Exception {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        assertNotNull(alarm);
        // 900000 ms is 15 minutes, and the alarm's intent carries service_intent_type 1, the pass
        // that drives the modules.
        assertEquals(900000, alarm.getIntervalMs());
        Intent pass = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(1, pass.getIntExtra("service_intent_type", -1));

        // The host machine's own thermal zone may read anything: no CPU reading passes here.
        BoosterConfig.getInstance().setCpuTempThreshold(Integer.MAX_VALUE);
        setMemoryUsedPercent(80);
        // Building the service with the alarm's intent and calling startCommand runs one pass.
        // With 80% memory in use, it posts the memory notification on 1990 with that percentage in
        // its title.
        ServiceController<BoostService> service = Robolectric.buildService(BoostService.class, pass).create();
        service.startCommand(0, 1);
        Notification memory = notifications.getNotification(1990);
        assertNotNull(memory);
        assertEquals("Memory in use: 80%", memory.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // An idle pass: memory 10% used, the battery at 95% and discharging.
        setMemoryUsedPercent(10);
        // Sent sticky, so 95% and discharging stays the current battery state for the next pass.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 95)
                .putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf(Looper.getMainLooper()).idle();
        // The same service gets the pass again with start id 2. With nothing over its threshold,
        // the boost notification is cancelled and no tip opens.
        service.withIntent(pass).startCommand(0, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("the boost notification is cancelled, nothing posted", 0, notifications.size());
        assertNull("nothing opened", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void lowBatteryNotChargingOpensTipWithPercentage() {
        BoosterConfig.getInstance().setBatteryDialogSwitch(true);
        // 20% of scale 100 while discharging is below the tip threshold. The tip opens with the
        // percentage in its title, and the shown count in GlobalPrefs becomes 1.
        batteryChanged(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogActivity1.class.getName(), started.getComponent().getClassName());
        assertEquals("Battery low: 20% left", started.getStringExtra("title"));
        assertEquals(1, GlobalPrefs.getInstance(app).getInt("battery_dialog_count", 0));
    }

    @Test
    public void batteryTipHeldBackByThresholdChargingSwitchAndThrottle() {
        // The tip needs the switch on, a level under the 35% threshold, a battery not charging,
        // and no judged broadcast in the last five minutes.
        batteryChanged(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("switch off", shadowOf(app).getNextStartedActivity());
        BoosterConfig.getInstance().setBatteryDialogSwitch(true);
        batteryChanged(40, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("above the 35% threshold", shadowOf(app).getNextStartedActivity());
        batteryChanged(20, BatteryManager.BATTERY_STATUS_CHARGING);
        assertNull("charging", shadowOf(app).getNextStartedActivity());

        batteryChanged(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNotNull(shadowOf(app).getNextStartedActivity());
        // This broadcast skips batteryChanged, so lastReceiveTime is not reset and, coming right
        // after the tip, it opens nothing despite the lower level.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("within five minutes", shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void refusedTipLaunchRecordsDialogPrevent() {
        BoosterConfig.getInstance().setBatteryDialogSwitch(true);
        // With the screen not interactive, the tip is not launched and the refusal is logged as a
        // dialog_prevent event.
        shadowOf((PowerManager) app.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        batteryChanged(20, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull(shadowOf(app).getNextStartedActivity());
        // The leading newline lets the check match dialog_prevent at the start of any line, the
        // first included.
        assertTrue(("\n" + TestSupport.events()).contains("\ndialog_prevent"));
    }

    @Test
    public void memoryNotificationPostsAndItsTapOpensBooster() throws Exception {
        BoosterConfig.getInstance().setMemStatusSwitch(true);
        // 70% used is over the 50% threshold. The battery broadcast is what triggers the memory
        // check here, and posting stamps the last-notify time.
        setMemoryUsedPercent(70);
        batteryChanged(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        Notification memory = notifications.getNotification(1990);
        assertNotNull(memory);
        assertTrue(BoosterConfig.getInstance().getLastMemoryNotifyTime() > 0);

        // Tapping cancels 1990, opens BoosterActivity with entrance memory_notification, and
        // counts one click.
        memory.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(1990));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BoosterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("memory_notification", started.getStringExtra("entrance"));
        assertEquals(1, ClickCountStore.getClickCount(app));
    }

    @Test
    public void memoryNotificationRulesThresholdSwitchCooldownAndLimiter() {
        setMemoryUsedPercent(70);
        batteryChanged(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("switch off", notifications.getNotification(1990));

        BoosterConfig.getInstance().setMemStatusSwitch(true);
        setMemoryUsedPercent(40);
        batteryChanged(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("below the 50% threshold", notifications.getNotification(1990));

        setMemoryUsedPercent(70);
        // 19 hours ago is inside the 20-hour cooldown. Resetting the time to 0 then leaves only
        // the limiter, which refuses once the shown count is 2.
        BoosterConfig.getInstance().setLastMemoryNotifyTime(System.currentTimeMillis() - 19 * 3600000L);
        batteryChanged(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("within the 20-hour cooldown", notifications.getNotification(1990));

        BoosterConfig.getInstance().setLastMemoryNotifyTime(0);
        ClickCountStore.setShownCount(app, 2);
        batteryChanged(90, BatteryManager.BATTERY_STATUS_DISCHARGING);
        assertNull("past the limiter's allowance", notifications.getNotification(1990));
    }

    @Test
    public void cancelCodeOnlyDismisses() {
        NotificationOperateReceiver receiver = new NotificationOperateReceiver();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1990, new Notification());
        // The first intent, addressed to this package with the mem_cancel code, cancels 1990. The
        // second, without a package and with cpu_confirm for 1991, opens nothing. Neither counts a
        // click.
        receiver.onReceive(app, new Intent().setPackage(app.getPackageName()).putExtra("id_of_boost_notify", 1990)
                .putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.mem_cancel.code));
        receiver.onReceive(app, new Intent().putExtra("id_of_boost_notify", 1991)
                .putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.cpu_confirm.code));
        assertNull(notifications.getNotification(1990));
        assertNull("nothing opened", shadowOf(app).getNextStartedActivity());
        assertEquals(0, ClickCountStore.getClickCount(app));
    }

    @Test
    public void closeValueClosesTipAndCancelsBoostNotifications() {
        // A tip built with DialogActivity1.createIntent is already open when the same ModuleEvent
        // reaches DialogModule and NotificationModule.
        ActivityController<DialogActivity1> dialog = Robolectric.buildActivity(DialogActivity1.class,
                DialogActivity1.createIntent(app, "Battery low", 1, "Optimize")).setup();
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).notify(1990, new Notification());
        ModuleEvent close = new ModuleEvent(300, 10000);
        new DialogModule(app).update(null, close);
        new NotificationModule(app).update(null, close);
        // The modules' work is run by idling the main looper, after which the tip must be
        // finishing and 1990 cancelled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(dialog.get().isFinishing());
        assertNull(notifications.getNotification(1990));
    }
}
