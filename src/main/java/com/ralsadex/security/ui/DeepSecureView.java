/*
 * Looks up its two child TextViews on every call, so the inflated layout must already contain both
 * ids, or findViewById returns null. setCountText joins count and label with one space, so "120"
 * and "files" show as "120 files".
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalvilor.security.R;

/** The safe result's summary: a tip and how many files were examined. */
public class DeepSecureView extends LinearLayout {

    public DeepSecureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTipsText(String tips) {
        ((TextView) findViewById(R.id.deep_bottom_secureview_tips)).setText(tips);
    }

    public void setCountText(String count, String label) {
        ((TextView) findViewById(R.id.deep_bottom_secureview_num)).setText(count + " " + label);
    }
}
