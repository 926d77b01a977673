/*
 * Reacts to battery-changed broadcasts, throttled by the static lastReceiveTime to one pass per
 * five minutes. Each pass reloads the thresholds from BoosterConfig and may show the low-battery
 * tip dialog. If the shared gate in isNotifyAllowed passes, it tries memory, then CPU, then GPS
 * notifications. It returns after the first one shown, so a pass shows at most one. Each kind has
 * its own switch and a 20-hour cooldown, kept in the same BoosterConfig last-notify fields that
 * NotificationModule reads.
 */
package com.zalvilor.booster.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.zalvilor.booster.utils.BatteryTipDialogHelper;
import com.zalvilor.booster.utils.BoosterConfig;
import com.zalvilor.booster.utils.BoostNotifier;
import com.zalvilor.booster.utils.CpuTempUtils;
import com.zalvilor.booster.utils.MemoryUtils;
import com.zalvilor.booster.utils.NetUsageUtils;
import com.ralsadex.security.utils.LogUtils;

import monitor.device.BatteryStatus;
import app.AppSettings;
import app.EventReporter;

public class PoweChangeReceiver extends BroadcastReceiver {
    /**
     * Static, so the throttle is shared by every instance of this receiver. It starts at 0, so the
     * first broadcast always passes.
     */
    public static long lastReceiveTime = 0;
    /**
     * These defaults apply only until the first pass calls loadThresholds, which overwrites all
     * four.
     */
    private static float lowBatteryRatio = 0.35f;
    private static int memoryThreshold = 50;
    private static int gpsThreshold = 5;
    private static int cpuTempThreshold = 30;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BATTERY_CHANGED")) {
            long now = System.currentTimeMillis();
            // 300000 ms is 5 minutes. Broadcasts arriving sooner are dropped without any work.
            if (now - lastReceiveTime > 300000) {
                loadThresholds();
                LogUtils.i("booster_tag", "receive PoweChangeReceiver");
                // This is stamped before any notification work, so a pass that shows nothing still
                // blocks the next 5 minutes.
                lastReceiveTime = System.currentTimeMillis();
                int nLevel = intent.getIntExtra("level", -1);
                int nScale = intent.getIntExtra("scale", -1);
                int nStatus = intent.getIntExtra("status", -1);
                // FULL counts as charging, so a full battery on the charger never triggers the
                // tip.
                boolean charging = nStatus == BatteryManager.BATTERY_STATUS_CHARGING
                        || nStatus == BatteryManager.BATTERY_STATUS_FULL;
                boolean acCharge = intent.getIntExtra("plugged", -1) == BatteryManager.BATTERY_PLUGGED_AC;
                // Example: level 30 and scale 100 give 0.30, which is below the default 0.35. If
                // both extras are missing, -1/-1 gives 1.0, which is never low.
                float percent = ((float) nLevel) / ((float) nScale);
                if (canShowBatteryTip(context) && !charging && percent < lowBatteryRatio) {
                    // The cast truncates, so 0.349 is passed as 34.
                    BatteryTipDialogHelper.showBatteryTipDialog(context, (int) (percent * 100.0f));
                }
                if (isNotifyAllowed(context)) {
                    LogUtils.i("booster_tag", "start decide to notify");
                    if (canNotifyMemory(context, now)) {
                        int memPercent = MemoryUtils.getInstance().getMemoryPercent(context);
                        LogUtils.d("lhq", "onReceive: memPercent:" + memPercent);
                        // The comparison is strict, so with a threshold of 50 a usage of exactly
                        // 50 does not notify.
                        if (memPercent > memoryThreshold) {
                            BoostNotifier.showMemUseNotify(context, memPercent);
                            // Recording now makes canNotifyMemory refuse for the next 20 hours.
                            BoosterConfig.getInstance().setLastMemoryNotifyTime(now);
                            LogUtils.i("lhq", "notify memery ");
                            return;
                        }
                    }
                    if (canNotifyCpu(context, now)) {
                        int cpuTempture = CpuTempUtils.getCpuTemp();
                        LogUtils.i("booster_tag", "onReceive: cpuTempture:" + cpuTempture);
                        if (cpuTempture > cpuTempThreshold) {
                            BoostNotifier.showCpuTempNotify(context, cpuTempture);
                            BoosterConfig.getInstance().setLastCpuNotifyTime(now);
                            LogUtils.i("booster_tag", "notify cpu");
                            return;
                        }
                    }
                    if (canNotifyGps(context, now)) {
                        int count = NetUsageUtils.getGpsUseCount(context);
                        // Unlike memory and CPU, the GPS check uses >=, so a count equal to the
                        // threshold notifies.
                        if (count >= gpsThreshold) {
                            BoostNotifier.showGpsUseNotify(context, count);
                            BoosterConfig.getInstance().setLastNetNotifyTime(now);
                            LogUtils.i("booster_tag", "notify gps");
                        }
                    }
                }
            }
        }
    }

    /**
     * 72000000 ms is 20 hours. The switch must be on and the last memory notify time must be older
     * than that. A last time of 0 always passes.
     */
    private boolean canNotifyMemory(Context context, long now) {
        boolean notifyOpened = BoosterConfig.getInstance().isMemStatusSwitchOn();
        if (notifyOpened && now - BoosterConfig.getInstance().getLastMemoryNotifyTime() > 72000000) {
            return true;
        }
        return false;
    }

    private boolean canNotifyCpu(Context context, long now) {
        boolean notifyOpened = BoosterConfig.getInstance().isCpuNotifySwitchOn();
        if (notifyOpened && now - BoosterConfig.getInstance().getLastCpuNotifyTime() > 72000000) {
            return true;
        }
        return false;
    }

    private boolean canNotifyGps(Context context, long now) {
        boolean notifyOpened = BoosterConfig.getInstance().isGpsUsedSwitchOn();
        if (notifyOpened && now - BoosterConfig.getInstance().getLastNetNotifyTime() > 72000000) {
            return true;
        }
        return false;
    }

    /**
     * The tip needs all three conditions: the battery-dialog switch is on, more than 900000 ms (15
     * minutes) have passed since the last boost, and BatteryStatus does not report charging.
     */
    private boolean canShowBatteryTip(Context context) {
        boolean result = true;
        boolean batteryTipIntervalSatisfied;
        boolean chargeStatusSatisfied;
        boolean switchOpened = BoosterConfig.getInstance().isBatteryDialogSwitchOn();
        long lastBoostTime = AppSettings.getLastBoostTime(context);
        if (System.currentTimeMillis() - lastBoostTime > 900000) {
            batteryTipIntervalSatisfied = true;
        } else {
            batteryTipIntervalSatisfied = false;
        }
        // The tip is suppressed whenever BatteryStatus reports charging.
        if (BatteryStatus.getInstance().getStatusCode(context) != BatteryStatus.CHARGING) {
            chargeStatusSatisfied = true;
        } else {
            chargeStatusSatisfied = false;
        }
        if (!(switchOpened && batteryTipIntervalSatisfied && chargeStatusSatisfied)) {
            result = false;
        }
        return result;
    }

    /**
     * The shared gate for all three notification kinds. Boost notifications must be enabled, no
     * call may be active, at least 1 hour must have passed since AppSettings' last notify time,
     * and at least 4 hours since the last boost. None of these times is updated here.
     */
    private boolean isNotifyAllowed(Context context) {
        boolean allowed = false;
        if (AppSettings.isBoostNotifyOpen(context) && !EventReporter.isInCall(context)) {
            long now = System.currentTimeMillis();
            if (now - AppSettings.getLastNotifyTime(context) >= 3600000 && now - AppSettings.getLastBoostTime(context) >= 14400000) {
                allowed = true;
            }
        }
        return allowed;
    }

    /**
     * Runs on every unthrottled pass, so config changes take effect within 5 minutes.
     */
    private void loadThresholds() {
        lowBatteryRatio = BoosterConfig.getInstance().getBatteryDialogThreshold();
        memoryThreshold = BoosterConfig.getInstance().getMemUsageThreshold();
        gpsThreshold = BoosterConfig.getInstance().getAppNumWithNetThreshold();
        cpuTempThreshold = BoosterConfig.getInstance().getCpuTempThreshold();
    }
}
