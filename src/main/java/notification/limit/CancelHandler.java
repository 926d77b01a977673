/*
 * Only logs a cancel for the limited types. Other types pass silently, and no counter in
 * ClickCountStore changes either way.
 */
package notification.limit;

import android.content.Context;

import com.ralsadex.security.utils.LogUtils;

/** A limited notification withdrawn: the counters stay as they are, the cancel is logged. */
public class CancelHandler extends NotificationHandlerBase {

    public CancelHandler(Context context) {
        super(context);
    }

    public void cancel(int notificationType) {
        if (limitedTypes.contains(notificationType)) {
            LogUtils.d("===Notification limited type %d cancelled", notificationType);
        }
    }
}
