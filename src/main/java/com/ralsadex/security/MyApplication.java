/*
 * Startup wiring for the process: onCreate publishes the instance through the static field, then
 * starts activity tracking, notification setup and the recurring alarm, in that order.
 */
package com.ralsadex.security;

import android.app.Application;

import app.AppSettings;

import notification.AlarmScheduler;
import notification.NotificationHelper;

/**
 * The application object. The files read it as MyApplication.context, set before anything else
 * runs.
 */
public class MyApplication extends Application {

    public static MyApplication context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that anything reading MyApplication.context from here on, such as
        // SystemEventReceiver's constructor, finds it set.
        context = this;
        AppSettings.trackActivities(this);
        NotificationHelper.init(this);
        AlarmScheduler.getInstance(this).scheduleAlarm();
    }
}
