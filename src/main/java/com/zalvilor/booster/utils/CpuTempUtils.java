/*
 * Reads one integer from the first thermal zone's sysfs file and scales it to whole degrees.
 */
package com.zalvilor.booster.utils;

import java.io.BufferedReader;
import java.io.FileReader;

/** The CPU temperature from the first thermal zone; 0 when the device gives no reading. */
public class CpuTempUtils {

    public static int getCpuTemp() {
        try (BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"))) {
            // A missing file, an empty one (readLine gives null) or a non-number all end in the
            // catch. For example, 42000 becomes 42, while 42 stays 42.
            int value = Integer.parseInt(reader.readLine().trim());
            // Most kernels give millidegrees.
            return value > 1000 ? value / 1000 : value;
        } catch (Exception e) {
            return 0;
        }
    }
}
