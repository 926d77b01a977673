/*
 * A TextView whose back-click method just installs a click listener, replacing any set before.
 */
package com.ralsadex.applock.module.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/** The title bar's back control. */
public class BackView extends TextView {

    public BackView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitleBackClickedListener(OnClickListener listener) {
        setOnClickListener(listener);
    }
}
