/*
 * Shares one single-thread executor across the app, so submitted tasks run one at a time in the
 * order they were submitted.
 */
package notification;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One background thread for the limiter's work off the main thread. */
public class TaskRunner {

    private static final TaskRunner instance = new TaskRunner();
    /**
     * Created with the class, and shutdown is never called on it here.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static TaskRunner getInstance() {
        return instance;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
