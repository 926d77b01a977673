/*
 * Type 100 event. ModuleHub builds it from the battery percent and whether a charger is plugged
 * in.
 */
package monitor.device.event;

/** The battery level in percent; the value is 1 while charging, else 0. */
public class BatteryEvent extends ModuleEvent {

    private final int percent;
    private String shownFlag;

    public BatteryEvent(int percent, boolean charging) {
        // The charging flag becomes the event's value, so plugged in gives getValue() == 1. The
        // percent is held in its own field.
        super(100, charging ? 1 : 0);
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }

    /** "true" once the battery tip was shown for this reading. */
    public String getShownFlag() {
        return shownFlag;
    }
}
