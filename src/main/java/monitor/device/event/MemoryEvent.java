/*
 * Type 300 event. ModuleHub passes 100 minus the used percent, for example 85 used gives 15.
 */
package monitor.device.event;

/** The share of memory still free, in percent. */
public class MemoryEvent extends ModuleEvent {

    public MemoryEvent(int freePercent) {
        super(300, freePercent);
    }

    public int getPercent() {
        return getValue();
    }
}
