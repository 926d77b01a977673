package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Runs the services the app starts, as Android would: the first start creates the service, every
 * start hands it the intent. Robolectric itself only records the starts.
 */
public class Host {

    private final Application app;
    private final Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private int startId;

    public Host(Application app) {
        this.app = app;
    }

    /** Delivers every start so far, and the starts those make, in order. */
    @SuppressWarnings("unchecked")
    public void runStartedServices() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            String name = intent.getComponent().getClassName();
            ServiceController<? extends Service> controller = services.get(name);
            if (controller == null) {
                controller = Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent).create();
                services.put(name, controller);
            }
            controller.withIntent(intent).startCommand(0, ++startId);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public Map<String, ServiceController<? extends Service>> running() {
        return services;
    }

    @SuppressWarnings("unchecked")
    public <T extends Service> T get(Class<T> type) {
        return (T) services.get(type.getName()).get();
    }
}
