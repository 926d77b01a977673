package notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.TimeZone;
import java.util.concurrent.Callable;

import app.AppSettings;
import globalpref.GlobalPrefs;
import testsupport.TestSupport;

@RunWith(RobolectricTestRunner.class)
public class NotificationLimiterTest {

    private static final int MEMORY = 1201;
    private final TimeZone zone = TimeZone.getDefault();
    private Application app;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void limitedTypeShowsWithinAllowanceAndHours() {
        TestSupport.setLocalHour(10);
        assertTrue(NotificationHelper.trySend(1990, MEMORY));
        assertTrue(NotificationHelper.trySend(1990, MEMORY));
        assertFalse(NotificationHelper.trySend(1990, MEMORY));
        assertEquals(2, ClickCountStore.getShownCount(app));
        assertTrue("unlimited types always show", NotificationHelper.trySend(9, 5));
        assertEquals(2, ClickCountStore.getShownCount(app));
    }

    @Test
    public void limitedTypeBlockedOutsideHours() {
        TestSupport.setLocalHour(22);
        assertFalse(NotificationHelper.trySend(1990, MEMORY));
        TestSupport.setLocalHour(7);
        assertFalse(NotificationHelper.trySend(1990, MEMORY));
        assertEquals(0, ClickCountStore.getShownCount(app));
    }

    @Test
    public void newDaySetsAllowanceFromYesterdaysClicks() {
        TestSupport.setLocalHour(12);
        AppSettings.setLastDate(app, "01-01-2000");
        ClickCountStore.setClickCount(app, 2);
        ClickCountStore.setShownCount(app, 2);
        assertTrue(NotificationHelper.trySend(1990, MEMORY));
        assertEquals(3, ClickCountStore.getAllowedCount(app));
        assertEquals(0, ClickCountStore.getClickCount(app));
        assertEquals(1, ClickCountStore.getShownCount(app));
    }

    @Test
    public void recordClickCountsLimitedTypesOnly() {
        NotificationHelper.recordClick(MEMORY);
        NotificationHelper.recordClick(5);
        NotificationHelper.recordClick(-1);
        assertEquals(1, ClickCountStore.getClickCount(app));
    }

    @Test
    public void clickBroadcastRaisesCountOnlyWhenAddressedWithType() throws Exception {
        Intent foreign = new Intent("com.zalvilor.monitornotificationclick").setPackage("other.pkg")
                .putExtra("click_type", MEMORY);
        Intent wrongAction = new Intent("other.action").setPackage(app.getPackageName())
                .putExtra("click_type", MEMORY);
        Intent noType = new Intent("com.zalvilor.monitornotificationclick").setPackage(app.getPackageName());
        MonitorNotificationClickReceiver receiver = new MonitorNotificationClickReceiver();
        receiver.onReceive(app, foreign);
        receiver.onReceive(app, wrongAction);
        receiver.onReceive(app, noType);
        app.sendBroadcast(new Intent("com.zalvilor.monitornotificationclick").setPackage(app.getPackageName())
                .putExtra("click_type", MEMORY));
        shadowOf(Looper.getMainLooper()).idle();
        receiver.onReceive(app, new Intent(noType).putExtra("click_type", 5));
        // Clicks in quick succession are each counted.
        for (int i = 0; i < 30; i++) {
            receiver.onReceive(app, new Intent(noType).putExtra("click_type", MEMORY));
        }
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ClickCountStore.getClickCount(app) == 31;
            }
        });
        Thread.sleep(200);
        assertEquals("each limited click counts once, the unlimited one not", 31, ClickCountStore.getClickCount(app));
    }

    @Test
    public void startSchedulesThePeriodAndAlarmTurnsClicksIntoAllowance() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        app.onCreate();
        ShadowAlarmManager.ScheduledAlarm first = alarms.peekNextScheduledAlarm();
        assertNotNull(first);
        long stamp = GlobalPrefs.getInstance(app).getLong("notification_counter_time", -1);
        assertEquals(stamp + 24 * 60 * 60 * 1000, first.getTriggerAtMs());

        int[][] clicksToAllowance = {{1, 2}, {2, 3}, {5, 4}};
        for (int[] pair : clicksToAllowance) {
            ClickCountStore.setClickCount(app, pair[0]);
            ClickCountStore.setShownCount(app, 1);
            new AlarmReceiver().onReceive(app, new Intent());
            TaskRunner.getInstance().getExecutor().submit(new Runnable() {
                @Override
                public void run() {
                }
            }).get();
            assertEquals(pair[1], ClickCountStore.getAllowedCount(app));
            assertEquals(0, ClickCountStore.getClickCount(app));
            assertEquals(0, ClickCountStore.getShownCount(app));
        }
        long period = GlobalPrefs.getInstance(app).getLong("notification_counter_time", -1);
        assertEquals(period + 24 * 60 * 60 * 1000, alarms.peekNextScheduledAlarm().getTriggerAtMs());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void cancelAndUnknownIntentTypesShowNothingAndCountNothing() {
        TestSupport.setLocalHour(10);
        assertFalse(NotificationHelper.dispatcher.dispatch(2, MEMORY));
        assertFalse(NotificationHelper.dispatcher.dispatch(7, MEMORY));
        assertEquals(0, ClickCountStore.getShownCount(app));
        assertEquals(0, ClickCountStore.getClickCount(app));
    }
}
