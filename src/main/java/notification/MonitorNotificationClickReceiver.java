package notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralsadex.security.utils.LogUtils;

public class MonitorNotificationClickReceiver extends BroadcastReceiver {


    @Override
    public void onReceive(final Context context, final Intent intent) {
        // Ignores broadcasts that are not explicitly addressed to this package or that carry any
        // other action.
        if (!context.getPackageName().equals(intent.getPackage())) {
            return;
        }
        if (!"com.zalvilor.monitornotificationclick".equals(intent.getAction())) {
            return;
        }
        // Counting runs off the main thread on the limiter's one worker, after earlier clicks and
        // the daily reset, and through the dispatcher that the limit checks also hold.
        TaskRunner.getInstance().getExecutor().execute(new Runnable() {
            public void run() {
                LogUtils.d("===Notification click once");

                // -1 means there is no click_type extra; such clicks, and those of unlimited
                // types, are neither counted nor reported.
                int notificationType = intent.getIntExtra("click_type", -1);
                NotificationHelper.recordClick(notificationType);

            }
        });
    }
}
