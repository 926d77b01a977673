/*
 * Only the layout pass is wrapped. Scrolling, measuring and orientation come unchanged from
 * LinearLayoutManager, vertical by default with this constructor.
 */
package com.zalvilor.netsecurity.ui.adapter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * A vertical list layout that survives the data changing under a running layout pass (rows
 * removed while the repair runs): the pass is dropped and the next one lays out the new data.
 */
public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
