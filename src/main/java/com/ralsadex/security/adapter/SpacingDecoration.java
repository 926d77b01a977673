/*
 * Adds a fixed bottom offset, in pixels as given, under each row, the last one included; the other
 * three sides stay at the zero RecyclerView sets before calling getItemOffsets.
 */
package com.ralsadex.security.adapter;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** Space below every row of the finding list. */
public class SpacingDecoration extends RecyclerView.ItemDecoration {

    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = spacing;
    }
}
