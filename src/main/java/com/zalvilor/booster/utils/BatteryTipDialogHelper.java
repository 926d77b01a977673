/*
 * Shows the low-battery tip dialog and records the outcome. Both methods first send a broadcast
 * limited to this app's package, carrying the extra value 1000100. They then build a localized
 * title from the battery percent and ask DialogLauncher to start a DialogActivity1 intent of
 * TYPE_BATTERY. A refused launch is reported as a "dialog_prevent" event with content "1001". A
 * successful launch is recorded through AppSettings.onBatteryDialogShown. showBatteryTipDialog
 * does all of this only when AppSettings reports the battery dialog as enabled, while
 * showBatteryTipDialogNew has no such check.
 */
package com.zalvilor.booster.utils;

import android.content.Context;
import android.content.Intent;

import com.ralsadex.security.utils.EventTracker;
import com.zalvilor.booster.R;

import app.AppSettings;
import com.ralsadex.security.utils.LogUtils.Logger;
import dialog.DialogActivity1;
import dialog.DialogLauncher;

public class BatteryTipDialogHelper {

    /**
     * Returns without doing anything, not even the broadcast, when
     * AppSettings.isBatteryDialogEnabled is false.
     */
    public static void showBatteryTipDialog(Context context, int batteryPercent) {
        boolean isDialogActivity = AppSettings.isBatteryDialogEnabled(context);
        if(isDialogActivity){
            Intent intent = new Intent("com.zalvilor.permanetchange");
            // setPackage limits delivery to receivers inside this app's own package.
            intent.setPackage(context.getPackageName());
            intent.putExtra("permanet_notify_change", 1000100);
            context.sendBroadcast(intent);
            // The percent becomes a format argument to the string resource; for example, 20 gives
            // "20%".
            String percent = batteryPercent+"%";
            String title = context.getResources().getString(R.string.dialog_act_battery_txt,percent);
            String btnText = context.getResources().getString(R.string.btn_optimize_txt);
            Intent dialogIntent = DialogActivity1.createIntent(context, title, DialogLauncher.TYPE_BATTERY,btnText);
            // The launcher may decline to start the dialog. The shown state is recorded only when
            // it returns true, so a blocked dialog is not counted as shown.
            boolean startActivityDialog = DialogLauncher.startActivityDialog(context,dialogIntent,DialogLauncher.TYPE_BATTERY);
            if(!startActivityDialog) {
                EventTracker.create("dialog_prevent").put("content", "1001").send();
            }else{
                AppSettings.onBatteryDialogShown(context);
            }
        }
    }

    /**
     * Runs the same broadcast, launch and record steps with no enabled check, so any gating is up
     * to the caller. It also logs each branch.
     */
    public static void showBatteryTipDialogNew(Context context, int percent) {
        Logger.log("alex boost", "showTipDialogForNew: ");
        Intent intentBattery = new Intent("com.zalvilor.permanetchange");
        intentBattery.setPackage(context.getPackageName());
        intentBattery.putExtra("permanet_notify_change", 1000100);
        context.sendBroadcast(intentBattery);
        String batteryPercent = percent+"%";
        String title = context.getResources().getString(R.string.dialog_act_battery_txt,batteryPercent);
        String btnText = context.getResources().getString(R.string.btn_optimize_txt);
        Intent intent = DialogActivity1.createIntent(context, title, DialogLauncher.TYPE_BATTERY,btnText);
        boolean startActivityDialog = DialogLauncher.startActivityDialog(context,intent,DialogLauncher.TYPE_BATTERY);
        if(!startActivityDialog) {
            Logger.log("alex boost", "showTipDialogForNew: !startActivityDialog");
            EventTracker.create("dialog_prevent").put("content", "1001").send();
        }else{
            Logger.log("alex boost", "showTipDialogForNew: startActivityDialog");
            AppSettings.onBatteryDialogShown(context);
        }
    }

}
