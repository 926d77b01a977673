/*
 * Handles the daily alarm broadcast off the main thread. It turns the clicks gathered since the
 * last reset into a new show allowance, zeroes the click and shown counters, stamps the reset time
 * and arms the next alarm through AlarmScheduler.
 */
package notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import globalpref.GlobalPrefs;
import com.ralsadex.security.utils.LogUtils;

public class AlarmReceiver extends BroadcastReceiver {

    public AlarmReceiver() {
        super();
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The work goes to TaskRunner's executor, so onReceive returns without waiting for the
        // preference reads and writes.
        TaskRunner.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.w("===Notification receive Alaram");

                int clickcount = ClickCountStore.getClickCount(context.getApplicationContext());
                // Fewer clicks give a smaller allowance: 0 or 1 click gives 2, exactly 2 gives 3,
                // and any other value, such as 5, gives 4.
                switch (clickcount) {
                    case 0:
                    case 1:
                        LogUtils.w("===收到通知，之前点击次数 0,1 所以未来允许弹出次数 2");
                        ClickCountStore.setAllowedCount(context.getApplicationContext(), 2);
                        break;
                    case 2:
                        LogUtils.w("===收到通知，之前点击次数 2 所以未来允许弹出次数 3");
                        ClickCountStore.setAllowedCount(context.getApplicationContext(), 3);
                        break;
                    default:
                        LogUtils.w("===收到通知，之前点击次数 >=3 所以未来允许弹出次数 4");
                        ClickCountStore.setAllowedCount(context.getApplicationContext(), 4);
                        break;
                }

                ClickCountStore.setClickCount(context.getApplicationContext(), 0);
                ClickCountStore.setShownCount(context.getApplicationContext(), 0);
                // The stamp is written before rescheduling, so scheduleAlarm sees less than 24
                // hours elapsed and sets the next alarm at now plus 24 hours.
                GlobalPrefs.getInstance(context).putLong("notification_counter_time", System.currentTimeMillis());
                AlarmScheduler.getInstance(context).scheduleAlarm();
            }
        });
    }

}
