/*
 * A process-wide singleton whose construction schedules a repeating alarm that starts BoostService
 * with extra service_intent_type 1. The first trigger time is read from BoosterConfig. If it is 0,
 * it is set to elapsed realtime plus 1 minute (debug) or 1 hour and saved. The repeat interval is
 * 1 minute in debug and 15 minutes otherwise.
 */
package com.zalvilor.booster.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.zalvilor.booster.service.BoostService;
import com.zalvilor.booster.utils.BoosterConfig;

import java.util.Date;

import com.ralsadex.security.utils.LogUtils.Logger;

public class AlarmScheduler {
    private static AlarmScheduler instance = null;
    /**
     * Only the first caller's context is used. Later calls return the existing instance without
     * rescheduling.
     */
    public static synchronized AlarmScheduler getInstance(Context context) {
        synchronized (AlarmScheduler.class) {
            if (instance == null) {
                instance = new AlarmScheduler(context);
            }
        }
        return instance;
    }
    
    /**
     * Being public, each direct construction schedules again. It still reuses the same
     * PendingIntent, so AlarmManager replaces the earlier alarm instead of adding one.
     */
    public AlarmScheduler(Context context) {
        scheduleAlarm(context);
    }

    private void scheduleAlarm(Context context) {
        // A non-zero stored value is reused unchanged as the first trigger time, on the
        // elapsed-realtime clock.
        long nextSchedulerTime = BoosterConfig.getInstance().getBoosterServiceStartTime();
        if (nextSchedulerTime == 0) {
            if (nextSchedulerTime == 0) {
                if (Logger.debug) {
                    // Example: an elapsedRealtime of 500000 gives a first trigger of 560000.
                    nextSchedulerTime = SystemClock.elapsedRealtime() + 60000;
                    Logger.d("evan boost", "set Debug delay time:\t" + new Date(nextSchedulerTime));
                } else {
                    nextSchedulerTime = SystemClock.elapsedRealtime() + 3600000;
                }
                BoosterConfig.getInstance().setBoosterServiceStartTime(nextSchedulerTime);
            }
            BoosterConfig.getInstance().setBoosterServiceStartTime(nextSchedulerTime);
        }
        try {
            // BoostService forwards this intent to ServiceIntentHandler, which receives the type 1
            // extra.
            Intent alarmIntent = new Intent(context, BoostService.class);
            alarmIntent.putExtra("service_intent_type", 1);
            // Request code 0 with the same component and extras yields the same PendingIntent on
            // every call.
            PendingIntent pi = PendingIntent.getService(context, 0, alarmIntent, 0);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (Logger.debug) {
                Logger.d("evan boost", "set Debug repeat time:\t60000");
                // ELAPSED_REALTIME matches the clock used for nextSchedulerTime; it does not wake
                // the device.
                am.setRepeating(AlarmManager.ELAPSED_REALTIME, nextSchedulerTime, 60000, pi);
                // Returning here keeps the 15-minute call below from replacing the debug alarm.
                return;
            }
            // INTERVAL_FIFTEEN_MINUTES is 900000 ms.
            am.setRepeating(AlarmManager.ELAPSED_REALTIME, nextSchedulerTime, AlarmManager.INTERVAL_FIFTEEN_MINUTES, pi);
        } catch (Exception e) {
            // On failure no alarm is set, and construction still completes.
            e.printStackTrace();
        }
    }
}
