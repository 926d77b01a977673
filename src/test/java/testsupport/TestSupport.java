package testsupport;

import java.lang.reflect.Field;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** What the tests share: fresh singletons per test, a chosen local hour, waiting for threads. */
public class TestSupport {

    /**
     * Each test gets a new application, while the app's singletons are kept per process: drops
     * them, so the next call builds them on this test's application.
     */
    public static void resetApp() throws Exception {
        resetSingletons(com.ralsadex.security.utils.SharedPrefsUtil.class,
                com.zalvilor.booster.utils.BoosterConfig.class, notification.AlarmScheduler.class,
                com.zalvilor.booster.service.alarm.AlarmScheduler.class);
        Field listeners = com.zalvilor.booster.service.alarm.ModuleDispatcher.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((java.util.List<?>) listeners.get(null)).clear();
        com.zalvilor.booster.receivers.PoweChangeReceiver.lastReceiveTime = 0;
        Field screens = app.AppSettings.class.getDeclaredField("startedActivities");
        screens.setAccessible(true);
        screens.set(null, 0);
        Field lastClick = com.ralsadex.applock.utils.ClickUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        lastClick.set(null, Long.MIN_VALUE / 2);
        resetSingletons(com.ralsadex.applock.module.lock.manager.LockManager.class,
                com.ralsadex.security.virusengine.VirusEngine.class,
                com.ralsadex.security.utils.VirusScanHelper.class);
        com.ralsadex.security.utils.RiskStateHolder.getInstance().reset();
        // Animations left running by the last test's screens would hold up this test's.
        com.nineoldandroids.animation.ValueAnimator.clearAllAnimations();
        com.ralsadex.security.notification.NotificationUtil.lastState = -10000;
    }

    /** Drops the given classes' cached static "instance", so the next test's application is used. */
    public static void resetSingletons(Class<?>... classes) throws Exception {
        for (Class<?> c : classes) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
    }

    /** Picks a default time zone in which the local hour is now the given one. */
    public static void setLocalHour(int hour) {
        int utcHour = (int) ((System.currentTimeMillis() / 3600000L) % 24);
        int offset = Math.floorMod(hour - utcHour + 12, 24) - 12;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", offset)));
    }

    /** The app's analytics events logged so far, one a line. */
    public static String events() {
        StringBuilder all = new StringBuilder();
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogsForTag("Event")) {
            all.append(item.msg).append('\n');
        }
        return all.toString();
    }

    /** Room for a slow or busy machine: a wait ends as soon as its state is reached. */
    public static final long WAIT_LIMIT_MS = 60000;

    /** Waits for the state the test then asserts. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + WAIT_LIMIT_MS;
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    /** Waits for the plain threads (the app's workers) started since the snapshot to end. */
    public static void joinThreadsSince(java.util.Set<Thread> before) throws InterruptedException {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(WAIT_LIMIT_MS);
            }
        }
    }
}
