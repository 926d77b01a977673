/*
 * Only the inflation constructor exists, so the view can be created from XML but not with new
 * AutoBackgroundLayout(context).
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** The result screen's root: its background is the shading the screen places in it. */
public class AutoBackgroundLayout extends RelativeLayout {

    public AutoBackgroundLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
