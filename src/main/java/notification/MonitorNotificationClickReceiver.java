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
        // Counting runs on a new thread for each click, off the main thread.
        new Thread() {
            public void run() {
                LogUtils.d("===Notification click once");

                // -1 means there is no click_type extra; such clicks are neither counted nor
                // reported.
                int notificationType = intent.getIntExtra("click_type", -1);
                if (notificationType != -1) {
                    int clickcount = ClickCountStore.getClickCount(context.getApplicationContext());
                    clickcount++;
                    LogUtils.d("===Notification 受限通知已经点击次数 %d", clickcount);
                    ClickCountStore.setClickCount(context.getApplicationContext(), clickcount);
                    NotificationReporter.reportClick(notificationType);
                }

            }
        }.start();
    }
}
