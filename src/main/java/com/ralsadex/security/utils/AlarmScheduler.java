/*
 * Each call arms two repeating wake-up alarms through AlarmManager. The hourly service alarm is
 * replaced every time, while the daily broadcast is armed only when no matching PendingIntent
 * exists yet.
 */
package com.ralsadex.security.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.security.receiver.TimeReceiver;
import com.ralsadex.security.service.ScanService;

import java.util.Calendar;

/**
 * The security service's alarms, which wake the phone: every hour, on the hour, ScanService gets
 * service_intent_type 2 (the tick its registry listeners run on); once a day TimeReceiver reports.
 * The daily alarm is set once and keeps its time when the service is created again.
 */
public class AlarmScheduler {

    public static void startAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar nextHour = Calendar.getInstance();
        // Adding an hour and then zeroing the minutes and smaller fields gives the next full hour;
        // for example, 14:37 becomes 15:00, and 23:37 rolls over to 00:00 the next day.
        nextHour.add(Calendar.HOUR_OF_DAY, 1);
        nextHour.set(Calendar.MINUTE, 0);
        nextHour.set(Calendar.SECOND, 0);
        nextHour.set(Calendar.MILLISECOND, 0);
        Intent tick = new Intent(context, ScanService.class).putExtra("service_intent_type", 2);
        // Request code 2 with FLAG_UPDATE_CURRENT gives the same PendingIntent on every call, so a
        // repeat call replaces the hourly alarm instead of adding a second one.
        am.setRepeating(AlarmManager.RTC_WAKEUP, nextHour.getTimeInMillis(), AlarmManager.INTERVAL_HOUR,
                PendingIntent.getService(context, 2, tick, PendingIntent.FLAG_UPDATE_CURRENT));
        Intent daily = new Intent(context, TimeReceiver.class);
        // FLAG_NO_CREATE returns null when no such broadcast exists, and that is the only case in
        // which the daily alarm is armed; it first fires one day after this call.
        if (PendingIntent.getBroadcast(context, 0, daily, PendingIntent.FLAG_NO_CREATE) == null) {
            am.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, 0, daily,
                            PendingIntent.FLAG_UPDATE_CURRENT));
        }
    }
}
