/*
 * Callback with no arguments that ReceiverRegistry.notifyListeners calls on each registered
 * listener.
 */
package app.listeners;

public interface RegistryListener {
    void onEvent();
}
