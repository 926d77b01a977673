/*
 * Reads the sticky ACTION_BATTERY_CHANGED intent on every call and maps its status to one of two
 * codes. Nothing is cached.
 */
package monitor.device;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/** The battery's state from the sticky battery broadcast: 30000 charging or full, 10000 else. */
public class BatteryStatus {

    public static final int DISCHARGING = 10000;
    public static final int CHARGING = 30000;
    private static final BatteryStatus instance = new BatteryStatus();

    public static BatteryStatus getInstance() {
        return instance;
    }

    public int getStatusCode(Context context) {
        // A null receiver only fetches the last sticky broadcast and registers nothing.
        Intent battery = context.getApplicationContext()
                .registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // No broadcast or no status extra gives -1, which counts as discharging.
        int status = battery == null ? -1 : battery.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Full counts as charging, so a phone left plugged in at 100 % reports 30000. Discharging,
        // not-charging and unknown states all give 10000.
        boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                || status == BatteryManager.BATTERY_STATUS_FULL;
        return charging ? CHARGING : DISCHARGING;
    }
}
