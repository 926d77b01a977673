/*
 * Records screens as weak references in one shared list. add is synchronized on the tracker, so
 * screens may register from any thread.
 */
package common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/** The app's open screens, held weakly so a closed screen is not kept. */
public class ActivityTracker {

    private static final ActivityTracker instance = new ActivityTracker();
    /**
     * A destroyed screen can be collected, while its entry stays in the list as a cleared
     * reference.
     */
    private final List<WeakReference<Activity>> activities = new ArrayList<>();

    public static ActivityTracker getInstance() {
        return instance;
    }

    public synchronized void add(Activity activity) {
        activities.add(new WeakReference<>(activity));
    }
}
