/*
 * Keeps one static, process-wide list of listeners, guarded by the class lock. register appends,
 * reset empties the list, and notifyListeners calls each listener in registration order.
 * Duplicates are kept, so a listener registered twice runs twice.
 */
package app.listeners;

import java.util.ArrayList;
import java.util.List;

public class ReceiverRegistry
{
    private static List<RegistryListener> listeners = new ArrayList();

    public static void reset()
    {
        // A service created again starts from an empty registry, so no listener runs twice.
        synchronized ( ReceiverRegistry.class )
        {
            listeners.clear();
        }
    }

    protected static void register(RegistryListener rl)
        {
            synchronized ( ReceiverRegistry.class )
            {
                listeners.add(rl);
            }
        }

    public static void notifyListeners()
    {
        synchronized ( ReceiverRegistry.class )
        {
            // onEvent runs while the class lock is held, so register and reset on other threads
            // wait until every listener returns.
            for(RegistryListener rl : listeners)
            {
                rl.onEvent();
            }
        }
    }



}
