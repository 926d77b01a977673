/*
 * Immutable pair of a type code and a value that ModuleHub posts to its observers. Each subclass
 * fixes its own type.
 */
package monitor.device.event;

/** A device reading: 100 battery, 200 CPU, 300 memory, 400 net; value 10000 means "close". */
public class ModuleEvent {

    private final int type;
    private final int value;

    public ModuleEvent(int type, int value) {
        this.type = type;
        this.value = value;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }
}
