/*
 * Builds and shows the usage-access dialog as soon as it is constructed. The caller sets its
 * listener afterwards, before any tap can happen, and can close the dialog with close.
 */
package com.ralsadex.applock.module.launch.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.ralsadex.applock.R;

/**
 * Asks for usage access, which the lock needs. Choice 1 opens the system's usage-access screen
 * (request 3) and choice 0 is "later"; either goes to the listener.
 */
public class PermissionDialog {

    private final AlertDialog dialog;
    private OnSelectListener listener;

    public PermissionDialog(final Activity activity) {
        dialog = new AlertDialog.Builder(activity)
                .setMessage(R.string.permission_dialog_message)
                .setPositiveButton(R.string.permission_dialog_allow, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        // The settings screen's result reaches the activity's onActivityResult
                        // under request code 3. select(1) runs straight away, before the user
                        // comes back from settings, so it only tells that the user chose to go.
                        activity.startActivityForResult(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), 3);
                        select(1);
                    }
                })
                .setNegativeButton(R.string.permission_dialog_later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int w) {
                        select(0);
                    }
                })
                .show();
    }

    /**
     * The choice is dropped when no listener is set; leaving the dialog with back or an outside
     * tap presses neither button, so the listener then hears nothing.
     */
    private void select(int which) {
        if (listener != null) {
            listener.onSelect(which);
        }
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public void close() {
        dialog.dismiss();
    }

    public interface OnSelectListener {
        void onSelect(int which);
    }
}
