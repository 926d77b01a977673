/*
 * Each new object is dropped at once, because registering in its constructor is what keeps it
 * listening; calling init again creates a second set.
 */
package com.ralsadex.security.service;

import com.ralsadex.security.virusupdate.AutoScanReceiver;
import com.ralsadex.security.virusupdate.LongTimeNoScanReceiver;
import com.ralsadex.security.virusupdate.LongTimeNoUpdateVirusReceiver;
import com.ralsadex.security.virusupdate.SettingTimingReceiver;

/** Creates the service's tick listeners; each registers itself with ReceiverRegistry. */
public class ServiceInitializer {

    public static void init(ScanService service) {
        new AutoScanReceiver();
        new LongTimeNoScanReceiver();
        new SettingTimingReceiver();
        new LongTimeNoUpdateVirusReceiver();
    }
}
