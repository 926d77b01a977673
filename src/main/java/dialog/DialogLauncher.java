/*
 * Gates dialog screens on device state, then tags the intent with its type before starting it.
 */
package dialog;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import app.EventReporter;

/** Starts a dialog screen, unless the screen is off or a call is going on. */
public class DialogLauncher {

    public static final int TYPE_BATTERY = 1;

    /** Returns whether the dialog was started. */
    public static boolean startActivityDialog(Context context, Intent intent, int type) {
        PowerManager power = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // isInteractive is false while the screen is off. In both cases the caller gets false and
        // nothing is started.
        if (!power.isInteractive() || EventReporter.isInCall(context)) {
            return false;
        }
        // NEW_TASK is required to start a screen from a service or other non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("dialog_type", type);
        context.startActivity(intent);
        return true;
    }
}
