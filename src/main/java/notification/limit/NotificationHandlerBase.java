/*
 * Holds the fields that the limiter's handlers inherit.
 */
package notification.limit;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

/**
 * What the limiter's handlers share: the context and the limited notification types, the boost
 * notifications for memory (1201), GPS (1202) and CPU temperature (1203).
 */
public class NotificationHandlerBase {

    protected final Context context;
    /**
     * Fixed-size list from Arrays.asList: contains works, but add throws. An int argument to
     * contains is autoboxed and matched by value.
     */
    protected final List<Integer> limitedTypes = Arrays.asList(1201, 1202, 1203);

    public NotificationHandlerBase(Context context) {
        this.context = context;
    }
}
