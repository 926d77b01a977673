/*
 * Reads four device figures on each alarm pass and turns those past their BoosterConfig thresholds
 * into ModuleEvents for the notification, dialog and common modules. The constructor wires both
 * ends: it adds the three modules as Observers and registers the hub with ModuleDispatcher, so
 * building a hub is what links the alarm pass to the modules. onEvent checks battery, CPU
 * temperature, memory and location-capable network apps in that order, and may post several events
 * in one pass. If none passed, it posts one close event. Every post goes through post, which sets
 * Observable's changed flag first.
 */
package com.zalvilor.booster.service.core;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.zalvilor.booster.service.alarm.ModuleDispatcher;
import com.zalvilor.booster.service.modules.CommonModule;
import com.zalvilor.booster.service.modules.DialogModule;
import com.zalvilor.booster.service.modules.NotificationModule;
import com.zalvilor.booster.utils.BoosterConfig;
import com.zalvilor.booster.utils.CpuTempUtils;
import com.zalvilor.booster.utils.MemoryUtils;
import com.zalvilor.booster.utils.NetUsageUtils;

import java.util.Observable;

import monitor.device.event.BatteryEvent;
import monitor.device.event.CpuEvent;
import monitor.device.event.MemoryEvent;
import monitor.device.event.ModuleEvent;
import monitor.device.event.NetEvent;

/**
 * The booster's hub: on each alarm pass it takes the device readings and hands each one that is
 * past its threshold in BoosterConfig, as a ModuleEvent, to the notification, dialog and common
 * modules. A pass with no reading past its threshold hands on the "close" value 10000 instead.
 */
public class ModuleHub extends Observable implements ModuleListener {

    /**
     * Needed for the sticky battery broadcast, the memory query and the package scan.
     */
    private final Context context;

    /**
     * Registering with ModuleDispatcher last means the hub receives passes only once its modules
     * are attached.
     */
    public ModuleHub(Context context) {
        this.context = context;
        addObserver(new NotificationModule(context));
        addObserver(new DialogModule(context));
        addObserver(new CommonModule(context));
        ModuleDispatcher.addListener(this);
    }

    @Override
    public void onEvent() {
        BoosterConfig config = BoosterConfig.getInstance();
        boolean posted = false;
        // Registering a null receiver registers nothing and returns the last sticky battery
        // intent, or null if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            // A missing level reads as -1, which gives a negative percent. A missing scale reads
            // as 100.
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            boolean plugged = battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0) != 0;
            // Integer percent, for example level 45 at scale 100 gives 45, and level 9 at scale 10
            // gives 90.
            int percent = level * 100 / scale;
            // The percent is compared with the threshold times 100. Only a strictly lower percent
            // posts the event.
            if (percent < config.getBatteryDialogThreshold() * 100) {
                post(new BatteryEvent(percent, plugged));
                posted = true;
            }
        }
        // An unreadable sensor gives 0, which never passes a non-negative threshold.
        int temperature = CpuTempUtils.getCpuTemp();
        if (temperature > config.getCpuTempThreshold()) {
            post(new CpuEvent(temperature));
            posted = true;
        }
        // The event carries the free share, not the used one: 85 % used posts MemoryEvent(15).
        int memoryUsed = MemoryUtils.getInstance().getMemoryPercent(context);
        if (memoryUsed > config.getMemUsageThreshold()) {
            post(new MemoryEvent(100 - memoryUsed));
            posted = true;
        }
        // Unlike the other checks this one is inclusive: a count equal to the threshold posts.
        int netApps = NetUsageUtils.getGpsUseCount(context);
        if (netApps >= config.getAppNumWithNetThreshold()) {
            post(new NetEvent(netApps));
            posted = true;
        }
        // Type 0 with value 10000 is the close event, sent only when nothing above was posted in
        // this pass.
        if (!posted) {
            post(new ModuleEvent(0, 10000));
        }
    }

    /**
     * notifyObservers sends nothing unless hasChanged is true, and it clears the flag again, so
     * setChanged must come before every post.
     */
    private void post(ModuleEvent event) {
        setChanged();
        notifyObservers(event);
    }
}
