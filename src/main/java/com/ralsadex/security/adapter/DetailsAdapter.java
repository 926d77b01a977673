/*
 * Wraps a list of reason strings in an ArrayAdapter using the platform's one-line text row, so
 * each string becomes one list item.
 */
package com.ralsadex.security.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.List;

/** The details dialog's reasons, one line each. */
public class DetailsAdapter extends ArrayAdapter<String> {

    public DetailsAdapter(Context context, List<String> reasons) {
        super(context, android.R.layout.simple_list_item_1, reasons);
    }
}
