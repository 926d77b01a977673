/*
 * Binds a list of AppInfo to rows that show each app's name and a check box drawn from isChecked.
 * The adapter keeps the same list it was given and hands it back from getItems. A tap changes
 * nothing by itself: the caller changes that AppInfo and calls refreshItem to redraw just that
 * row.
 */
package com.ralsadex.applock.module.launch.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralsadex.applock.R;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

import java.util.List;

/** The guide's rows: each app's name and whether it is checked for locking. */
public class RecommendAppAdapter extends RecyclerView.Adapter<RecommendAppAdapter.Holder> {

    private final Context context;
    private final List<AppInfo> items;
    /**
     * May stay null, and taps are then ignored.
     */
    private OnItemClickListener listener;

    public RecommendAppAdapter(Context context, List<AppInfo> items) {
        this.context = context;
        this.items = items;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public List<AppInfo> getItems() {
        return items;
    }

    public void refreshItem(int position) {
        notifyItemChanged(position);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.recommend_app_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final Holder holder, int position) {
        AppInfo app = items.get(position);
        holder.name.setText(app.getName());
        holder.check.setChecked(app.isChecked());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Reads the position at tap time rather than at binding, since rows shift
                    // after inserts or removals; for a row being removed it is NO_POSITION (-1),
                    // and the listener receives that value unchecked.
                    listener.onItemClick(view, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final CheckBox check;

        Holder(View view) {
            super(view);
            name = view.findViewById(R.id.recommend_app_name);
            check = view.findViewById(R.id.recommend_app_check);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
