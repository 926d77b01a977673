/*
 * Sends a set of status analytics events each time a broadcast arrives, without reading the
 * intent, and only when SecurityEnabledChecker allows it. It reports whether Wi-Fi spy detection
 * is on for the current network id as "1" or "0". When it is on, spy state 1 sends a safe event, 2
 * sends a risk event, and any other value sends nothing. It then reports whether the spy and
 * security notification settings are enabled, again as "1" or "0".
 */
package com.ralsadex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.netsecurity.utils.WifiSpyUtils;
import com.zalvilor.netsecurity.utils.NetworkInfoUtils;
import com.ralsadex.security.virusengine.util.SecurityEnabledChecker;

import app.AppSettings;
import com.ralsadex.security.utils.EventTracker;

public class TimeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (!SecurityEnabledChecker.check(context)) return;

        WifiSpyUtils wsu = WifiSpyUtils.getInstance();
        String id = NetworkInfoUtils.getNetworkId(context);
        boolean spyOn = wsu.isSpyOn(id);

        if (spyOn) {
            EventTracker.create("wifi_spy_status").put("value", "1").send();
        } else {
            EventTracker.create("wifi_spy_status").put("value", "0").send();
        }

        if (spyOn) {
            int spyState = WifiSpyUtils.getInstance().getSpyState();
            if (spyState == 1) {
                EventTracker.create("wifi_spy_safe").send();
            } else if (spyState == 2) {
                EventTracker.create("wifi_spy_risk").send();
            }
        }

        EventTracker.create("spy_notify_status").put("status", AppSettings.isSpyNotifyEnabled(context) ? "1" : "0").send();
        EventTracker.create("wsecurity_notify_status").put("status", AppSettings.isSecurityNotifyEnabled(context) ? "1" : "0").send();

    }

}
