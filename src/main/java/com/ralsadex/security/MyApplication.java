package com.ralsadex.security;

import android.app.Application;

import app.AppSettings;

import notification.AlarmScheduler;
import notification.NotificationHelper;

/**
 * The application object. The files read it under several names (a, context, appContext,
 * instance); all of them are this one object, set before anything else runs.
 */
public class MyApplication extends Application {

    public static MyApplication instance;
    public static MyApplication a;
    public static MyApplication context;
    public static MyApplication appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = a = context = appContext = this;
        AppSettings.trackActivities(this);
        NotificationHelper.init(this);
        AlarmScheduler.getInstance(this).scheduleAlarm();
    }
}
