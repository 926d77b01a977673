/*
 * Keeps a static list of ModuleListener objects and calls onEvent on each of them, in registration
 * order, when notifyListeners runs. Adding and dispatching both lock ReceiverRegistry.class, so
 * they are serialized with each other and with any other code that locks that class.
 */
package com.zalvilor.booster.service.alarm;

import app.listeners.ReceiverRegistry;
import com.zalvilor.booster.service.core.ModuleListener;

import java.util.ArrayList;
import java.util.List;

public class ModuleDispatcher {
    /**
     * Initialized once and never reassigned. Duplicates are kept, so a listener added twice is
     * called twice.
     */
    private static List<ModuleListener> listeners = new ArrayList<>();

    public static void addListener(ModuleListener listener) {
        synchronized (ReceiverRegistry.class) {
            listeners.add(listener);
        }
    }

    public static void notifyListeners() {
        synchronized (ReceiverRegistry.class) {
            if (listeners != null) {
                if (listeners.size() > 0) {
                    for (ModuleListener listener : listeners) {
                        listener.onEvent();
                    }
                }
            }
        }
    }
}
