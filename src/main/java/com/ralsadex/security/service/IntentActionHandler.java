/*
 * Routes intents sent to the scan service by reading an integer "service_intent_type" extra.
 * Depending on that value it handles a notification click, notifies ReceiverRegistry listeners,
 * updates the virus database, or cancels notifications. The update path first posts a progress
 * notification and gets the shared VirusEngine. It starts a database update only when the engine
 * is not already querying. The update listener records elapsed time and outcome in an analytics
 * event and replaces the notification with a finished or failed one. The engine is held in a
 * static field, so every call shares the last instance obtained.
 */
package com.ralsadex.security.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.NotificationActionHandler;
import com.ralsadex.security.utils.NotificationBean;
import com.ralsadex.security.utils.NotificationManagerHelper;
import com.ralsadex.security.utils.NotificationType;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.listener.EngineInitListener;
import com.ralsadex.security.virusengine.listener.UpdateListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.ReceiverRegistry;

public class IntentActionHandler {

    /**
     * Reassigned from VirusEngine.getInstance on every update request and kept between calls.
     */
    private static VirusEngine engine;


    /**
     * A null intent, or one without the type extra, is ignored without any work, so callers may
     * pass whatever they received.
     */
    public static void handleIntent(Context context, Intent intent) {

        if (intent == null) {
            return;
        }
        // -1 stands for an absent extra; any value other than 1 to 6 falls to the default branch
        // and does nothing.
        int intent_type = intent.getIntExtra("service_intent_type", -1);

        if (intent_type == -1) {
            return;
        }

        Logger.info("NotificationUtil", "====intent_type==" + intent_type);

        switch (intent_type) {
            // Types 1, 5 and 6 run identical steps: both the extras bundle and a parcelable
            // "notificationBean" must exist, and the "skipIntent" extra, which may itself be null,
            // is handed over together with the bean.
            case 1:
                Bundle extras1 = intent.getExtras();
                NotificationBean notificationBean1 = intent.getParcelableExtra("notificationBean");
                if(extras1 == null || notificationBean1 == null) {
                    break;
                }
                NotificationActionHandler.handleNotificationClick(context, (Intent) extras1.get("skipIntent"), notificationBean1);
                break;
            case 2:
                ReceiverRegistry.notifyListeners();
                break;
            case 3://启动病毒库检测
                // The update runs only when "startUpdateVirus" is explicitly true; a missing extra
                // reads as false, so the type alone does nothing.
                boolean flags = intent.getBooleanExtra("startUpdateVirus", false);
                Logger.debug("STARTUPDATEVIRUS", "STARTUPDATEVIRUS" + flags);
                if (flags) {
                    startVirusUpdate();
                }
                break;
            case 4:
                String cancel_type = intent.getStringExtra("cancel_type");
                Logger.debug("STARTUPDATEVIRUS", "STARTUPDATEVIRUS" + cancel_type);
                // The string chooses the scope: "1" cancels by package name, "2" cancels all, "3"
                // cancels a single id; any other value does nothing. An empty value returns from
                // the method instead of breaking, with the same effect here.
                if (TextUtils.isEmpty(cancel_type)) {
                    return;
                }
                if ("1".equals(cancel_type)) {
                    String packagname = intent.getStringExtra("package_name");
                    NotificationActionHandler.cancelNotification(packagname);
                } else if ("2".equals(cancel_type)) {
                    NotificationActionHandler.cancelAllNotifications();
                } else if ("3".equals(cancel_type)) {
                    // A missing id reads as -1 and is dropped, so -1 is never passed to the cancel
                    // call.
                    int notifyId = intent.getIntExtra("notification_id", -1);
                    if (notifyId == -1) {
                        return;
                    }
                    NotificationActionHandler.cancelNotification(notifyId);
                }
                break;
            case 5:
                Bundle extras5 = intent.getExtras();
                NotificationBean notificationBean5 = intent.getParcelableExtra("notificationBean");
                if(extras5 == null || notificationBean5 == null) {
                    break;
                }
                NotificationActionHandler.handleNotificationClick(context, (Intent) extras5.get("skipIntent"), notificationBean5);
                break;
            case 6:
                Bundle extras6 = intent.getExtras();
                NotificationBean notificationBean6 = intent.getParcelableExtra("notificationBean");
                if(extras6 == null || notificationBean6 == null) {
                    break;
                }
                NotificationActionHandler.handleNotificationClick(context, (Intent) extras6.get("skipIntent"), notificationBean6);
                break;
            default:
                break;
        }

    }

    /**
     * The progress notification is posted before the engine check, so it still appears when a
     * running query blocks the update.
     */
    private static void startVirusUpdate() {
        NotificationUtil.sendVirusUpdateNotification(NotificationType.UPDATING_PROGRESS.getValue());
        final long startTime = System.currentTimeMillis();
        // The init listener only logs, and the update below is not made to wait for it.
        engine = VirusEngine.getInstance(MyApplication.context, new EngineInitListener() {
            @Override
            public void onEngineInitSuccess() {
                Logger.info("tomreed", "初始化成功");
            }
        });
        Logger.info("tomreed", "engine==" + engine + "&&" + "engine.isVirusQuering==" + (engine != null && engine.isVirusQuering()));
        // If the engine is null or already querying, no update starts and no result notification
        // follows.
        if (engine != null && !engine.isVirusQuering()) {
            engine.updateVirusDb(new UpdateListener() {
                @Override
                public void onUpdateStart() {

                }

                @Override
                public void onUpdateResult(int statuscode, String verstion, String data) {
                    // Whole seconds since startVirusUpdate began, truncated; for example, 4500 ms
                    // gives "4".
                    long elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000;
                    HashMap<String, String> map = new HashMap<>();
                    map.put("autoupdate_database_content", "" + elapsedSeconds);
                    // Status 0 means success: rate "0", the stored update time is refreshed, and
                    // the finished notification is posted. On failure, -2 maps to rate "3" and -1
                    // to rate "2". Any other non-zero code sends the event with only the
                    // elapsed-time key.
                    if (statuscode == 0) {
                        map.put("autoupdate_database_rate", "0");
                        SharedPrefsUtil.getInstance().updateVirusDbTime();
                        NotificationUtil.sendVirusUpdateNotification(NotificationType.UPDATE_VIRUS_FINISH.getValue());
                        notifyUpdateResult(verstion, true);
                    } else {
                        if (statuscode == -2) {
                            map.put("autoupdate_database_rate", "3");
                        } else if (statuscode == -1) {
                            map.put("autoupdate_database_rate", "2");
                        }
                        notifyUpdateResult(verstion, false);
                        NotificationUtil.sendVirusUpdateNotification(NotificationType.UPDATE_VIRUS_FAILED.getValue());
                    }
                    EventTracker.trackEvent("autoupdate_database", map);
                }

            });
        }
    }

    /**
     * Shows the message only when the Logger.debug flag is true. Otherwise it returns before
     * formatting anything.
     */
    private static void notifyUpdateResult(String verstion, boolean result) {
        if (!Logger.debug) {
            return;
        }

        long currentTimeMillis = System.currentTimeMillis();
        // The timestamp uses a Chinese year-month-day hour-minute-second pattern in the default
        // time zone. The two messages differ only in reporting success with the reached version or
        // failure with the current version.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        String time = simpleDateFormat.format(new Date(currentTimeMillis));

        String content = "";

        if (result) {
            content = "病毒库15天未更新导致失效，通过通知栏更新了，更新时间："
                    + time + "，更新到的最新版本为：" + verstion;
        } else {
            content = "病毒库15天未更新导致失效，但更新失败了，更新时间："
                    + time + "，当前版本为：" + verstion;
        }

        NotificationManagerHelper.getInstance().showMessage(content);
    }

}
