/*
 * Builds and posts three boost notifications: memory use (id 1990), CPU temperature (id 1991) and
 * GPS use (id 1993). Each has a tap PendingIntent and a delete PendingIntent, and both go to
 * NotificationOperateReceiver with an operation code extra. The two-argument overloads pass
 * isFromBroadcastService as true. That first sends the package-limited change broadcast with a
 * per-type value (1000102, 1000101, 1000103). NotificationHelper.trySend decides whether a
 * notification may be posted. Only when it agrees are the last-shown time saved in BoosterConfig,
 * AppSettings told, and the notification built and shown. cancelNotifications removes all three by
 * the same ids.
 */
package com.zalvilor.booster.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.text.Html;

import com.zalvilor.booster.R;
import com.zalvilor.booster.receivers.NotificationOperateReceiver;

import app.AppSettings;
import com.ralsadex.security.utils.LogUtils.Logger;
import notification.NotificationHelper;

/**
 * 负责显示通知信息
 */
public class BoostNotifier {
    /**
     * Treats the call as coming from the broadcast service, so the change broadcast is sent.
     */
    public static void showMemUseNotify(Context context, int availableStoragePercent) {
        showMemUseNotify(context, availableStoragePercent, true);
    }

    public static void showMemUseNotify(Context context, int availableStoragePercent, boolean isFromBroadcastService) {
        Logger.log("alex boost", "showMemUseNotify: ");
        // With false, no change broadcast is sent, but the notification is still built and gated
        // the same way.
        if(isFromBroadcastService) {
            Intent intent = new Intent("com.zalvilor.permanetchange");
            intent.setPackage(context.getPackageName());
            intent.putExtra("permanet_notify_change", 1000102);
            context.sendBroadcast(intent);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true);
        // The percent is formatted into the title, for example 40 becomes "40%". The title later
        // goes through Html.fromHtml, so the resource may contain markup.
        String title = context.getResources().getString(R.string.mem_notify_title, availableStoragePercent+"%");
        String content = context.getResources().getString(R.string.mem_notify_con);
        context.getResources().getString(R.string.btn_boost_txt);
        Intent memoryIntent = new Intent(context, NotificationOperateReceiver.class);
        // The tap intent carries both the operation code and the notification id 1990, which tells
        // the receiver which notification was tapped.
        memoryIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.mem_confrim.code);
        memoryIntent.putExtra("id_of_boost_notify", 1990);
        memoryIntent.setPackage(context.getPackageName());
        // Each notification uses its own request codes: memory 0 and 1, CPU 2 and 3, GPS 4 and 5.
        // PendingIntents that differ only in extras would match one another, so distinct request
        // codes keep them separate. FLAG_ONE_SHOT lets the tap intent fire only once.
        PendingIntent memoryPendingIntent = PendingIntent.getBroadcast(context, 0, memoryIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(memoryPendingIntent);
        PendingIntent.getBroadcast(context, 10, memoryIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(memoryPendingIntent);

        Intent cancelIntent = new Intent(context, NotificationOperateReceiver.class);
        cancelIntent.setPackage(context.getPackageName());
        cancelIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.mem_cancel.code);
        // The delete intent fires when the user dismisses the notification. FLAG_UPDATE_CURRENT
        // replaces the extras of any existing matching PendingIntent.
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 1, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(Html.fromHtml(title))
                .setContentText(content)
                .setSmallIcon(R.drawable.notify_cpu);
        builder.setDeleteIntent(cancelPendingIntent);
        // trySend receives the notification id and a second code (1201 here). When it returns
        // false, nothing is recorded or shown.
        if(NotificationHelper.trySend(1990, 1201)){
            Logger.log("alex boost", "showMemUseNotify: isAllowShow");
            //update last time
            BoosterConfig.getInstance().setLastMemoryNotifyTime(System.currentTimeMillis());
            // The timestamp and the AppSettings record are written before the notification is
            // posted.
            AppSettings.onMemoryNotifyShown(context);
            Notification notification = builder.build();
            NotificationHelper.showNotification(1990, notification);
        }else {
            Logger.log("alex boost", "showMemUseNotify: !isAllowShow");
        }
    }

    public static void showCpuTempNotify(Context context, int temperature) {
        // Like the memory overload, this treats the call as coming from the broadcast service.
        showCpuTempNotify(context, temperature, true);
    }

    public static void showCpuTempNotify(Context context, int temperature, boolean isFromBroadcastService) {
        Logger.log("alex boost", "showCpuTempNotify: ");
        if(isFromBroadcastService) {
            Intent intentBoost = new Intent("com.zalvilor.permanetchange");
            intentBoost.setPackage(context.getPackageName());
            intentBoost.putExtra("permanet_notify_change", 1000101);
            context.sendBroadcast(intentBoost);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
        .setAutoCancel(true);
        String title = context.getResources().getString(R.string.cpu_temp_notify_title);
        // The temperature is passed as an int format argument. Unlike the memory and GPS cases,
        // here the content, not the title, is run through Html.fromHtml.
        String content = context.getResources().getString(R.string.cpu_temp_notify_con,temperature);
        context.getResources().getString(R.string.btn_boost_txt);
        Intent cpuIntent = new Intent(context, NotificationOperateReceiver.class);
        cpuIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.cpu_confirm.code);
        cpuIntent.putExtra("id_of_boost_notify", 1991);
        cpuIntent.setPackage(context.getPackageName());
        // Request code 2 is for tap and 3 is for delete, so these do not collide with the memory
        // notification's 0 and 1.
        PendingIntent cpuPendingIntent = PendingIntent.getBroadcast(context, 2, cpuIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(cpuPendingIntent);
        PendingIntent.getBroadcast(context, 21, cpuIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(cpuPendingIntent);
        Intent cancelIntent = new Intent(context, NotificationOperateReceiver.class);
        cancelIntent.setPackage(context.getPackageName());
        cancelIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.cpu_cancel.code);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 3, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(title)
                .setAutoCancel(true)
                .setContentText(Html.fromHtml(content))
                .setSmallIcon(R.drawable.notify_tempture);
        builder.setDeleteIntent(cancelPendingIntent);
        // The gate code for the CPU notification is 1203.
        if(NotificationHelper.trySend(1991, 1203)){
            Logger.log("alex boost", "showCpuTempNotify: isAllowShow");
            AppSettings.onCpuNotifyShown(context);
            BoosterConfig.getInstance().setLastCpuNotifyTime(System.currentTimeMillis());
            Notification notification =  builder.build();
            NotificationHelper.showNotification(1991,notification);
        }else{
            Logger.log("alex boost", "showCpuTempNotify: !isAllowShow");
        }
    }

    public static void showGpsUseNotify(Context context, int gpsAppCount) {
        // Like the other overloads, this treats the call as coming from the broadcast service.
        showGpsUseNotify(context, gpsAppCount, true);
    }

    public static void showGpsUseNotify(Context context, int gpsAppCount, boolean isFromBroadcastService) {
        Logger.log("alex boost", "showGPSUseNotify");
        if(isFromBroadcastService){
            Intent intent = new Intent("com.zalvilor.permanetchange");
            intent.setPackage(context.getPackageName());
            intent.putExtra("permanet_notify_change", 1000103);
            context.sendBroadcast(intent);
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setAutoCancel(true);
        // The count is turned into a string for the title, for example 3 becomes "3".
        String title = context.getResources().getString(R.string.gps_notify_title, gpsAppCount+"");
        String content = context.getResources().getString(R.string.gps_notify_con);
        context.getResources().getString(R.string.btn_boost_txt);
        Intent gpsIntent = new Intent(context, NotificationOperateReceiver.class);
        gpsIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.gps_use_confirm.code);
        gpsIntent.putExtra("id_of_boost_notify", 1993);
        gpsIntent.setPackage(context.getPackageName());
        // Request code 4 is for tap and 5 is for delete.
        PendingIntent gpsPendingIntent = PendingIntent.getBroadcast(context, 4, gpsIntent, PendingIntent.FLAG_ONE_SHOT);
        PendingIntent.getBroadcast(context, 41, gpsIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(gpsPendingIntent);

        Intent cancelIntent = new Intent(context, NotificationOperateReceiver.class);
        cancelIntent.setPackage(context.getPackageName());
        cancelIntent.putExtra("key_of_oprater_for_boost_notify", NotificationOperateReceiver.OperationCode.gps_use_cancel.code);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, 5, cancelIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentTitle(Html.fromHtml(title))
                .setContentText(content)
                .setSmallIcon(R.drawable.notify_gps);
        builder.setDeleteIntent(cancelPendingIntent);
        // The gate code for the GPS notification is 1202.
        if(NotificationHelper.trySend(1993, 1202)){
            Logger.log("alex boost", "showGPSUseNotify: isAllowShow");
            AppSettings.onGpsNotifyShown(context);
            // The GPS notification saves its time under the net-notify timestamp key, so
            // getLastNetNotifyTime reflects when this notification was shown.
            BoosterConfig.getInstance().setLastNetNotifyTime(System.currentTimeMillis());
            Notification notification =  builder.build();
            NotificationHelper.showNotification(1993,notification);
        }else{
            Logger.log("alex boost", "showGPSUseNotify: !isAllowShow");
        }

    }

    /**
     * Cancels by the fixed ids that the show methods post under. An id that is not currently
     * showing is simply not found.
     */
    public static void cancelNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        //cancel boost notify begin
        notificationManager.cancel(1990);
        notificationManager.cancel(1991);
        notificationManager.cancel(1993);
    }

}
