/*
 * Routes send, cancel and click requests for a notification type to LimitChecker, CancelHandler or
 * ClickHandler, all built on the same context. Only a send can return true, which means the caller
 * may show the notification.
 */
package notification;

import android.content.Context;

import com.ralsadex.security.utils.LogUtils;
import notification.limit.CancelHandler;
import notification.limit.ClickHandler;
import notification.limit.LimitChecker;

/**
 * Desc:外部发送通知、取消通知或者点击通知会触发的具体逻辑里面接口，此类会负责调用具体的各个处理事件
 */
public class NotificationDispatcher {

    private LimitChecker limitChecker;
    private CancelHandler cancelHandler;
    private ClickHandler clickHandler;
    public NotificationDispatcher(Context context) {
        limitChecker = new LimitChecker(context);
        cancelHandler = new CancelHandler(context);
        clickHandler = new ClickHandler(context);
    }

    // intentType: 1 = send, 2 = cancel, 3 = click
    public synchronized boolean dispatch(int intentType, int notificationType) {
        // dispatch is synchronized on the instance, so the counter reads and writes inside the
        // handlers do not interleave between callers of this dispatcher.
        LogUtils.v("===NotificationService receive intent");
        // The result stays false for cancel, click, an unknown intentType such as 4, or any
        // Throwable from a handler, which is logged and swallowed.
        boolean shouldShow = false;
        try {
            LogUtils.d("===Notification notificationType %d", notificationType);
            switch (intentType) {
                case 1:
                    LogUtils.w("===NotificationService send");
                    shouldShow = limitChecker.shouldShow(notificationType);
                    break;
                case 2:
                    LogUtils.w("===NotificationService cancel");
                    cancelHandler.cancel(notificationType);
                    break;
                case 3:
                    LogUtils.w("===NotificationService click");
                    clickHandler.handleClick(notificationType);
                    break;
            }
        } catch (Throwable e) {
            LogUtils.w("===Notification error");
            e.printStackTrace();
        }

        return shouldShow;
    }

}
