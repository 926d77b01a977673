/*
 * Handles taps on the boost notification buttons, and only for intents that target this app's own
 * package. It reads an operator code and a notification id from the extras and always dismisses
 * that notification when an id is present. A confirm code (1, 3 or 5) builds an intent for
 * BoosterActivity tagged with an entrance string. When one was built, it records a click source,
 * reports a "close" event and starts the activity. Cancel codes (2, 4, 6) only dismiss.
 */
package com.zalvilor.booster.receivers;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalvilor.booster.activity.BoosterActivity;

import app.EventReporter;
import notification.NotificationHelper;

public class NotificationOperateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getPackage() is null for intents with no explicit package, and equals(null) is false, so
        // such broadcasts are ignored entirely.
        if (context.getPackageName().equals(intent.getPackage())) {
            // The default of -1 matches no OperationCode, so a missing extra starts nothing.
            int operatorCode = intent.getIntExtra("key_of_oprater_for_boost_notify", -1);
            int notifyId = intent.getIntExtra("id_of_boost_notify", -1);
            Log.e("lhq", "onReceive: operatorCode:" + operatorCode);
            Intent startIntent = null;
            // The cancel branches leave startIntent null, so for them the later block only
            // dismisses the notification.
            if (operatorCode == OperationCode.cpu_confirm.code) {
                startIntent = new Intent(context, BoosterActivity.class);
                startIntent.putExtra("entrance", "cpu_notification");
            } else if (operatorCode == OperationCode.cpu_cancel.code) {
            } else {
                if (operatorCode == OperationCode.gps_use_confirm.code) {
                    startIntent = new Intent(context, BoosterActivity.class);
                    startIntent.putExtra("entrance", "net_notification");
                } else if (operatorCode == OperationCode.gps_use_cancel.code) {
                } else {
                    if (operatorCode == OperationCode.mem_confrim.code) {
                        startIntent = new Intent(context, BoosterActivity.class);
                        startIntent.putExtra("entrance", "memory_notification");
                    } else if (operatorCode == OperationCode.mem_cancel.code) {
                    }
                }
            }
            // -1 means the sender gave no id, so there is nothing to cancel.
            if (notifyId != -1) {
                ((NotificationManager) context.getSystemService("notification")).cancel(notifyId);
            }
            if (startIntent != null) {
                // map the notification id to its click source code
                int from = 0;
                // Any other id keeps from at 0. For example, notifyId 1991 records 1203.
                if (notifyId == 1990) {
                    from = 1201;
                } else if (notifyId == 1991) {
                    from = 1203;
                } else if (notifyId == 1993) {
                    from = 1202;
                }
                NotificationHelper.recordClick(from);
                EventReporter.report(context, "close");
                // A receiver's context is not an Activity, so NEW_TASK is required to start one
                // from here.
                startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startIntent);
            }
        }
    }

    /**
     * Each constant's code is the value compared against the "key_of_oprater_for_boost_notify"
     * extra in onReceive.
     */
    public enum OperationCode {
        cpu_confirm(1),
        cpu_cancel(2),
        gps_use_confirm(3),
        gps_use_cancel(4),
        mem_confrim(5),
        mem_cancel(6);

        public int code;

        private OperationCode(int code) {
            this.code = code;
        }
    }
}
