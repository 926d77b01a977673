/*
 * Sets a vertical LinearLayoutManager itself, so a layout can use the view with no setup in code.
 */
package com.ralsadex.applock.module.launch.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A RecyclerView that lays its rows out in one vertical list. */
public class LinearRecyclerView extends RecyclerView {

    public LinearRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This two-argument constructor is the one that layout inflation calls, and it is the only
        // one.
        setLayoutManager(new LinearLayoutManager(context));
    }
}
