/*
 * Shows a progress dialog that the user cannot dismiss and asks the VirusEngine singleton to
 * update the virus database. The engine's result is posted back to the main thread. There, status
 * 0 records the update time and the new version in SharedPrefsUtil. Then the dialog is dismissed
 * and the listener is told, whatever the status was.
 */
package com.ralsadex.security.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;

import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.listener.UpdateListener;
import com.zalvilor.security.R;

/** Updates the virus database through the engine while it shows, then tells its listener. */
public class ScanDialog {

    private final Activity activity;
    private final ScanDialogListener listener;

    public ScanDialog(Activity activity, ScanDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        // setCancelable(false) blocks the back button, so the result callback is the only thing
        // here that closes the dialog.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.updating_title)
                .setMessage(R.string.loading)
                .setCancelable(false)
                .show();
        // The engine's callback may come on another thread, so the dismiss and the listener call
        // are posted to the main looper.
        final Handler main = new Handler(Looper.getMainLooper());
        VirusEngine.getInstance(activity, null).updateVirusDb(new UpdateListener() {
            @Override
            public void onUpdateStart() {
            }

            @Override
            public void onUpdateResult(final int statuscode, final String version, String data) {
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero status leaves the stored time and version as they were, but
                        // still closes the dialog and tells the listener.
                        if (statuscode == 0) {
                            SharedPrefsUtil.getInstance().updateVirusDbTime();
                            SharedPrefsUtil.getInstance().setCurrentVirusVersion(version);
                        }
                        dialog.dismiss();
                        listener.onFinish();
                    }
                });
            }
        });
    }

    public interface ScanDialogListener {
        void onFinish();
    }
}
