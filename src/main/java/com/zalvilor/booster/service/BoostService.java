/*
 * A background service that, on creation, promotes itself to the foreground on old API levels,
 * builds a ModuleHub and initializes the AlarmScheduler singleton. It then registers
 * PoweChangeReceiver for battery changes, and unregisters it in onDestroy. Every start command,
 * including those from the repeating alarm, is forwarded to ServiceIntentHandler.
 */
package com.zalvilor.booster.service;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.zalvilor.booster.receivers.PoweChangeReceiver;
import com.zalvilor.booster.service.alarm.AlarmScheduler;
import com.zalvilor.booster.service.core.ModuleHub;

import com.ralsadex.security.utils.LogUtils.Logger;

public class BoostService extends Service {
    // Battery-changed broadcasts reach only receivers registered at run time.
    private final PoweChangeReceiver powerReceiver = new PoweChangeReceiver();

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.i("evan boost", "service oncreate");
        // Only on API 17 and lower is a blank Notification used for startForeground.
        startForegroundIfNeeded();
        new ModuleHub(getApplicationContext());
        // The first getInstance call in the process schedules the repeating alarm that restarts
        // this service. Later calls do nothing.
        AlarmScheduler.getInstance(this);
        // Battery changes are sticky, so the receiver is delivered the current battery state right
        // after registration.
        registerReceiver(powerReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.i("evan boost", "service onStartCommand");
        ServiceIntentHandler.handleIntent(this, intent);
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        // This pairs with the registration in onCreate. Unregistering a receiver that was never
        // registered throws.
        unregisterReceiver(powerReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported. The service is only started.
        return null;
    }

    private void startForegroundIfNeeded() {
        if (Build.VERSION.SDK_INT <= 17) {
            startForeground(1320, new Notification());
        }
    }
}
