/*
 * Base for the run-time receivers: the constructor builds a filter from the given actions and
 * registers the instance with the application context, so constructing one is enough to start
 * listening, and MyApplication.context must already be set. Each broadcast goes through the
 * subclass's eventOf, and a non-null name is passed to EventTracker.
 */
package com.ralsadex.security.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.utils.EventTracker;

/**
 * A receiver of a system broadcast that ScanService creates while it runs: it registers itself
 * at run time (these broadcasts reach no receiver declared in the manifest) and reports the
 * event.
 */
public abstract class SystemEventReceiver extends BroadcastReceiver {

    protected SystemEventReceiver(String... actions) {
        IntentFilter filter = new IntentFilter();
        // With no actions the filter matches nothing, so the receiver never fires.
        for (String action : actions) {
            filter.addAction(action);
        }
        MyApplication.context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String event = eventOf(intent);
        if (event != null) {
            EventTracker.track(event);
        }
    }

    /** The event to report for this broadcast, or null for none. */
    protected abstract String eventOf(Intent intent);
}
