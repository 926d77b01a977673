/*
 * A ProgressBar with no behaviour of its own; its only constructor is the two-argument one, which
 * layouts use.
 */
package com.ralsadex.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** Shown while a list loads. */
public class LoadingView extends ProgressBar {

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
