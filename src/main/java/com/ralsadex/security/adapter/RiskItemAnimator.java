/*
 * Default item animations, except that removals are shortened to 200 ms.
 */
package com.ralsadex.security.adapter;

import android.support.v7.widget.DefaultItemAnimator;

/** Rows leave the finding list quickly, so the repair's 500 ms steps stay apart. */
public class RiskItemAnimator extends DefaultItemAnimator {

    public RiskItemAnimator() {
        setRemoveDuration(200);
    }
}
