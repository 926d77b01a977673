/*
 * An observer that reacts to ModuleEvents. A value of 10000 broadcasts a close action for the
 * battery tip dialog. A type-100 event with any value other than 1 is treated as a BatteryEvent
 * and shown through BatteryTipDialogHelper when canShowBatteryDialog allows it.
 */
package com.zalvilor.booster.service.modules;

import android.content.Context;
import android.content.Intent;

import com.zalvilor.booster.utils.BatteryTipDialogHelper;

import monitor.device.BatteryStatus;
import monitor.device.event.BatteryEvent;
import monitor.device.event.ModuleEvent;
import app.AppSettings;
import com.ralsadex.security.utils.LogUtils.Logger;

import java.util.Observable;

public class DialogModule extends BaseModule {
    private static float batteryThreshold = 0.35f;

    public DialogModule(Context context) {
        super(context);
    }

    @Override
    public void update(Observable observable, Object event) {
        Logger.i("evan boost", "DialogModule update");
        // Null events are ignored. A non-null event that is not a ModuleEvent throws
        // ClassCastException on the next line.
        if (event != null) {
            ModuleEvent moduleEvent = (ModuleEvent) event;
            // The value is checked before the type, so 10000 closes the dialog whatever the
            // event's type.
            if (moduleEvent.getValue() == 10000) {
                Intent intent = new Intent("action_for_close_battery_tip_dialog");
                getContext().sendBroadcast(intent);
            } else if (moduleEvent.getType() == 100 && 1 != moduleEvent.getValue()) {
                // This relies on type-100 events being BatteryEvent instances, otherwise the cast
                // throws.
                BatteryEvent batteryEvent = (BatteryEvent) moduleEvent;
                if (canShowBatteryDialog(getContext(), batteryEvent)) {
                    BatteryTipDialogHelper.showBatteryTipDialogNew(getContext(), batteryEvent.getPercent());
                }
            }
        }
    }

    /**
     * Returns true only if BatteryStatus is not charging, the activity count is at most 0 or more
     * than 10 dialogs have been shown, the battery tip is enabled, and the event's shown flag is
     * not "true". Example: an activity count of 2 with a dialog count of 11 still passes the
     * middle clause.
     */
    public boolean canShowBatteryDialog(Context context, BatteryEvent batteryEvent) {
        Logger.d("evan boost", "canShowBatteryDialog: ");
        Logger.d("evan boost", "canShowBatteryDialog: " + BatteryStatus.getInstance().getStatusCode(context));
        // The dialog is never shown while BatteryStatus reports charging.
        if (BatteryStatus.getInstance().getStatusCode(context) != BatteryStatus.CHARGING) {
            int activity_count = AppSettings.getActivityCount(context);
            Logger.d("evan boost", "canShowBatteryDialog: activity_count = " + activity_count);
            if ((activity_count <= 0 || AppSettings.getDialogShowCount(context) > 10) && AppSettings.isBatteryTipEnabled(context)) {
                // Comparing from the literal means a null flag counts as not shown.
                if (!"true".equals(batteryEvent.getShownFlag())) {
                    return true;
                }
            }
        }
        return false;
    }
}
