/*
 * Counts clicks on limited notification types in ClickCountStore and reports each one. This count
 * sets the allowance at the next reset.
 */
package notification.limit;

import android.content.Context;

import com.ralsadex.security.utils.LogUtils;
import notification.ClickCountStore;
import notification.NotificationReporter;

public class ClickHandler extends NotificationHandlerBase {
    public ClickHandler(Context context) {
        super(context);
    }

    public boolean handleClick(int notificationType) {
        // Type -1 and types absent from limitedTypes are ignored. The method returns true either
        // way.
        if (!(notificationType == -1)) {
            if (limitedTypes.contains(notificationType)) {

                int clickcount = ClickCountStore.getClickCount(context);
                clickcount++;
                LogUtils.d("===Notification 受限通知已经点击次数 %d", clickcount);
                ClickCountStore.setClickCount(context, clickcount);

                NotificationReporter.reportClick(notificationType);
            }
        }
        return true;
    }
}
