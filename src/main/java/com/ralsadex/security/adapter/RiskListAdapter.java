/*
 * Binds ScanItem rows into one shared layout, switching text and tap handling on the issueMode
 * flag fixed at construction. The caller owns the list: it passes it in, removes rows through
 * removeItem and then notifies separately through onItemRemoved or refreshRange, so the data
 * change and its animation can be timed apart. The repairing flag, set by the caller, silences
 * issue-row taps, and release drops the item listener.
 */
package com.ralsadex.security.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalvilor.security.R;

import java.util.ArrayList;
import java.util.List;

import bean.ScanItem;

/**
 * The deep scan's rows. In issue mode each row is a file found (a tap on it goes to the click
 * listener, tagged with its position); in recommend mode each row is a recommendation (tagged
 * with its item).
 */
public class RiskListAdapter extends RecyclerView.Adapter<RiskListAdapter.Holder> {

    private final Context context;
    private final View.OnClickListener clickListener;
    private final boolean issueMode;
    /**
     * Starts empty so getItemCount is 0 before any list is set.
     */
    private List<ScanItem> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;
    /**
     * Read at tap time, not bind time, so toggling it affects rows already on screen.
     */
    private boolean repairing;

    public RiskListAdapter(Context context, View.OnClickListener clickListener, boolean issueMode) {
        this.context = context;
        this.clickListener = clickListener;
        this.issueMode = issueMode;
    }

    /** The list is shared, not copied: removing a row removes the finding. */
    public void setIssueList(List<ScanItem> issues) {
        items = issues;
        notifyDataSetChanged();
    }

    public void setRecommendList(List<ScanItem> recommendations) {
        items = recommendations;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        itemClickListener = listener;
    }

    /** While the repair runs, rows take no taps. */
    public void setRepairing(boolean repairing) {
        this.repairing = repairing;
    }

    public void removeItem(int position) {
        // Changes the data only; the caller must follow with onItemRemoved(position) before the
        // next layout, or the adapter and the RecyclerView disagree on the row count.
        items.remove(position);
    }

    public void onItemRemoved(int position) {
        // Kept apart from removeItem so the caller chooses when the removal animates.
        notifyItemRemoved(position);
    }

    public void refreshRange(int start, int count) {
        // Rebinds rows whose position tag went stale after a removal; for example, after removing
        // row 2 of 5, rows 2 and 3 now hold the old rows 3 and 4, and refreshRange(2, 2) rebinds
        // them with correct tags.
        notifyItemRangeChanged(start, count);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Only the item listener is dropped; clickListener is final and stays.
     */
    public void release() {
        itemClickListener = null;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.risk_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        ScanItem item = items.get(position);
        if (issueMode) {
            holder.title.setText(item.getVirusName());
            holder.detail.setText(item.getPath());
            // The tag holds the bind-time position, which goes stale after removals until the row
            // is rebound, whereas the item listener gets holder.getAdapterPosition(), which is
            // current.
            holder.top.setTag(R.id.ll_item_top, position);
            holder.top.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Checked on each tap, so rows bound before the repair started are blocked
                    // too.
                    if (repairing) {
                        return;
                    }
                    // The plain click listener runs on every tap and comes first; the item
                    // listener runs second and only if set.
                    clickListener.onClick(v);
                    if (itemClickListener != null) {
                        // getAdapterPosition returns NO_POSITION (-1) while the row is being
                        // removed or a layout is pending, so the listener can receive -1.
                        itemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        } else {
            holder.title.setText(item.getTypeName());
            // Every recommend row shows the same detail text, whatever the item.
            holder.detail.setText(R.string.recommend_app_lock_detail);
            // Recommend rows carry the ScanItem itself as the tag, so their listener needs no
            // position; these rows ignore the repairing flag.
            holder.itemView.setTag(R.id.rl_item, item);
            holder.itemView.setOnClickListener(clickListener);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the three views once per inflated row; top is the tappable area in issue mode,
     * while recommend mode uses the whole itemView.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final View top;
        final TextView title;
        final TextView detail;

        Holder(View view) {
            super(view);
            top = view.findViewById(R.id.ll_item_top);
            title = view.findViewById(R.id.risk_item_title);
            detail = view.findViewById(R.id.risk_item_detail);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
