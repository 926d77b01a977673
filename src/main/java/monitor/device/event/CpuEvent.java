/*
 * Type 200 event whose value is the temperature. getTemperature returns that same value.
 */
package monitor.device.event;

/** The CPU temperature in degrees Celsius (0: no reading). */
public class CpuEvent extends ModuleEvent {

    public CpuEvent(int temperature) {
        super(200, temperature);
    }

    public int getTemperature() {
        return getValue();
    }
}
