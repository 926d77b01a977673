/*
 * Turns ModuleEvents into boost notifications. A value of 10000 cancels all of them. Type 200
 * means CPU temperature, 300 memory and 400 network/GPS. Each is cast to its event subclass and
 * passed to BoostNotifier with false, but only when its gate method allows. The three gates run
 * the same checks in the same order, each with its own time field and counter. None of them
 * records times or counts, so the next gate check relies on BoostNotifier or other code to update
 * them.
 */
package com.zalvilor.booster.service.modules;

import android.content.Context;

import com.zalvilor.booster.utils.BoostNotifier;
import com.zalvilor.booster.utils.BoosterConfig;

import monitor.device.event.CpuEvent;
import monitor.device.event.MemoryEvent;
import monitor.device.event.ModuleEvent;
import monitor.device.event.NetEvent;
import app.AppSettings;
import com.ralsadex.security.utils.LogUtils.Logger;

import java.util.Observable;

public class NotificationModule extends BaseModule {
    public NotificationModule(Context context) {
        super(context);
    }

    @Override
    public void update(Observable observable, Object event) {
        Logger.i("evan boost", "NotificationModule update");
        if (event != null) {
            ModuleEvent moduleEvent = (ModuleEvent) event;
            // This is checked before the switch, so 10000 cancels regardless of type.
            if (moduleEvent.getValue() == 10000) {
                Logger.i("evan boost", "NotificationModule update");
                BoostNotifier.cancelNotifications(getContext());
                return;
            }
            switch (moduleEvent.getType()) {
                case 200:
                    if (canShowCpuTempNotify(getContext())) {
                        // This assumes type-200 events are CpuEvent instances, otherwise the cast
                        // throws.
                        BoostNotifier.showCpuTempNotify(getContext(), ((CpuEvent) event).getTemperature(), false);
                        return;
                    }
                    return;
                case 300:
                    if (canShowMemoryNotify(getContext())) {
                        // The event's percent is inverted before display. For example, a
                        // MemoryEvent percent of 30 is passed as 70.
                        BoostNotifier.showMemUseNotify(getContext(), 100 - ((MemoryEvent) event).getPercent(), false);
                        return;
                    }
                    return;
                case 400:
                    if (canShowNetNotify(getContext())) {
                        BoostNotifier.showGpsUseNotify(getContext(), ((NetEvent) event).getCount(), false);
                        return;
                    }
                    return;
                // Unknown types are ignored.
                default:
                    return;
            }
        }
    }

    /**
     * The gate, in order: boost notifications are enabled, the activity count is not above 0, at
     * least 4 hours have passed since the last CPU notify, and fewer than 2 CPU notifications have
     * been counted. The first failing check returns false.
     */
    public boolean canShowCpuTempNotify(Context context) {
        boolean result = true;
        boolean showCpuNotifyFlag = AppSettings.isBoostNotifyOpen(context);
        Logger.d("evan boost", "canShowCpuTemperatureNotify: isBoostNotifyOpen = " + showCpuNotifyFlag);
        if (!showCpuNotifyFlag) {
            return false;
        }
        int activity_count = AppSettings.getActivityCount(context);
        Logger.d("evan boost", "canShowCpuTemperatureNotify: activity_count = " + activity_count);
        // Only a positive count blocks. Zero or negative counts pass.
        if (activity_count > 0) {
            return false;
        }
        long gap = System.currentTimeMillis() - BoosterConfig.getInstance().getLastCpuNotifyTime();
        Logger.d("evan boost", "canShowCpuTemperatureNotify: gap = " + gap);
        // 14400000 ms is 4 hours. Example: a last notify 3 hours ago gives a gap of 10800000,
        // which blocks. A last time of 0 always passes. PoweChangeReceiver applies 20 hours to
        // this same field.
        if (gap < 14400000) {
            return false;
        }
        int count = AppSettings.getCpuNotifyCount(getContext());
        Logger.d("evan boost", "canShowCpuTemperatureNotify: count = " + count);
        // Counts of 0 and 1 still allow a notification. The count is read here, not incremented.
        if (count >= 2) {
            result = false;
        }
        return result;
    }

    /**
     * The same gate as for CPU, but it reads the memory last-notify time and the memory notify
     * count.
     */
    public boolean canShowMemoryNotify(Context context) {
        boolean result = true;
        boolean showMemotyNotifyFlag = AppSettings.isBoostNotifyOpen(context);
        Logger.d("evan boost", "canShowMemoryUsedNotify: isBoostNotifyOpen = " + showMemotyNotifyFlag);
        if (!showMemotyNotifyFlag) {
            return false;
        }
        int activity_count = AppSettings.getActivityCount(context);
        Logger.d("evan boost", "canShowMemoryUsedNotify: activity_count = " + activity_count);
        if (activity_count > 0) {
            return false;
        }
        long gap = System.currentTimeMillis() - BoosterConfig.getInstance().getLastMemoryNotifyTime();
        Logger.d("evan boost", "canShowMemoryUsedNotify: gap = " + gap);
        if (gap < 14400000) {
            return false;
        }
        int count = AppSettings.getMemNotifyCount(getContext());
        Logger.d("evan boost", "canShowMemoryUsedNotify: count = " + count);
        if (count >= 2) {
            result = false;
        }
        return result;
    }

    /**
     * The same gate again, reading the net last-notify time and the net notify count.
     */
    public boolean canShowNetNotify(Context context) {
        boolean result = true;
        boolean showNetNotifyFlag = AppSettings.isBoostNotifyOpen(context);
        Logger.d("evan boost", "canShowNetUsedNotify: isBoostNotifyOpen = " + showNetNotifyFlag);
        if (!showNetNotifyFlag) {
            return false;
        }
        int activity_count = AppSettings.getActivityCount(context);
        Logger.d("evan boost", "canShowNetUsedNotify: activity_count = " + activity_count);
        if (activity_count > 0) {
            return false;
        }
        long gap = System.currentTimeMillis() - BoosterConfig.getInstance().getLastNetNotifyTime();
        Logger.d("evan boost", "canShowNetUsedNotify: gap = " + gap);
        if (gap < 14400000) {
            return false;
        }
        int count = AppSettings.getNetNotifyCount(getContext());
        Logger.d("evan boost", "canShowNetUsedNotify: count = " + count);
        if (count >= 2) {
            result = false;
        }
        return result;
    }
}
