/*
 * Type 400 event whose value is the app count, read back through getCount.
 */
package monitor.device.event;

/** How many apps can use location over the network. */
public class NetEvent extends ModuleEvent {

    public NetEvent(int count) {
        super(400, count);
    }

    public int getCount() {
        return getValue();
    }
}
