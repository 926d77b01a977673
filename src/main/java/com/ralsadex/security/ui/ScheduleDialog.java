/*
 * Turns the stored schedule code into a preselected row of a single-choice dialog. The first row
 * the user picks is sent back as an empty handler message carrying that row's code.
 */
package com.ralsadex.security.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;

import com.zalvilor.security.R;

/**
 * The scheduled-scan choice: daily, weekly, monthly or off. The chosen code (1001 to 1004) goes
 * to the handler as the message's what.
 */
public class ScheduleDialog {

    /**
     * Row i of R.array.schedule_choices sends CODES[i], so the array's rows must follow this order
     * and number no more than four.
     */
    private static final int[] CODES = {1001, 1002, 1003, 1004};
    private final Activity activity;
    private final Handler handler;
    private final int current;

    public ScheduleDialog(Activity activity, Handler handler, int current) {
        this.activity = activity;
        this.handler = handler;
        this.current = current;
    }

    /** Shows the choice over the given screen. */
    public void show(View parent) {
        // Stays -1 when current is not in CODES, which leaves no row checked; for example, current
        // 1003 checks row 2.
        int checked = -1;
        for (int i = 0; i < CODES.length; i++) {
            if (CODES[i] == current) {
                checked = i;
            }
        }
        new AlertDialog.Builder(parent.getContext())
                .setTitle(R.string.timing_scan_title)
                .setSingleChoiceItems(R.array.schedule_choices, checked, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which is the row index, so the code at that position becomes the
                        // message's what.
                        handler.sendEmptyMessage(CODES[which]);
                        dialog.dismiss();
                    }
                })
                .show();
    }
}
