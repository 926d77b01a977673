/*
 * Shows the apps and settings the user has chosen to ignore as rows in a RecyclerView, and lets
 * the user un-ignore each one with a delete control in its row. Binding picks the title, subtitle
 * and icon by entry kind. App entries get a rounded icon loaded through a soft-reference cache
 * keyed by package name; low-risk setting entries get fixed resources chosen by package name or
 * risk type. A delete click sets isAnimating, saves the entry through IgnoredAppDao, removes it
 * from the list and plays a fade. A delayed handler message clears the flag 500 ms later, and
 * OnEmptyListener fires once the DAO reports no ignored entries.
 */
package com.ralsadex.security.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralsadex.security.utils.LogUtils.Logger;
import bean.AppInfoBean;
import com.ralsadex.security.R;
import com.ralsadex.security.sqlite.dao.IgnoredAppDao;
import com.ralsadex.security.utils.AppIconLoader;
import com.ralsadex.security.utils.BitmapUtils;
import com.ralsadex.security.utils.RiskLabelFormatter;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IgnoredAppAdapter extends RecyclerView.Adapter {
    private List<AppInfoBean> items;
    private Context context;
    private OnEmptyListener emptyListener;
    private IgnoreItemListener itemListener;
    private IgnoredAppDao dao;
    /**
     * Soft references let the garbage collector reclaim icons under memory pressure; loadBitmap
     * then reloads a cleared entry.
     */
    private Map<String, SoftReference<Drawable>> iconCache = new HashMap<String, SoftReference<Drawable>>();
    private Object cacheLock = new Object();
    /**
     * A delete click sets this, and animHandler's message 1000 clears it; while it is true, delete
     * clicks return at once.
     */
    private boolean isAnimating = false;
    private Handler animHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1000) {
                Logger.log("jdoe", "isAnimation = false");
                isAnimating = false;
            }
        }
    };

    public IgnoredAppAdapter(List<AppInfoBean> items, Context context, OnEmptyListener emptyListener) {
        Logger.log("IgnoredRecyclerAdapter", "IgnoredAppRecyclerAdapter construct");
        this.items = items;
        this.context = context;
        dao = new IgnoredAppDao(this.context);
        this.emptyListener = emptyListener;
    }


    @Override
    public int getItemCount() {
        Logger.log("IgnoredRecyclerAdapter", "adapter getItemCount = " + items.size());
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.log("IgnoredRecyclerAdapter", "adapter onCreateViewHolder, viewType = " + viewType);
        // Inflating with a null parent drops the root layout params from the XML, so the next line
        // sets full width and wrapped height explicitly.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.ignorelist_item, null);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return new IgnoredAppViewHolder(v);
    }

    public void playDeleteAnimation(RecyclerView.ViewHolder holder) {
        Logger.log("IgnoredRecyclerAdapter", "=====删除动画，holder.item==" + holder.itemView);
        Animation disappearAnimation = AnimationUtils.loadAnimation(context, R.anim.list_item_disapper);
        holder.itemView.startAnimation(disappearAnimation);
        // The flag is cleared by a fixed 500 ms timer, not by the animation's own end callback.
        animHandler.sendEmptyMessageDelayed(1000, 500);
    }

    @Override
    public void onViewDetachedFromWindow(RecyclerView.ViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        Logger.log("IgnoredRecyclerAdapter", "===clearAnimation...holder.getPosition()==" + holder.getPosition() + "&&holder.getOldPosition==" + holder.getOldPosition());
        // Clears any running fade so a recycled view does not carry it into its next binding.
        holder.itemView.clearAnimation();
    }

    /**
     * Precondition: pos must index the list, or items.get throws IndexOutOfBoundsException.
     */
    public void removeItem(int pos) {
        Logger.log("IgnoredRecyclerAdapter", "removeItemFromIgnoreApps..pos==" + pos);
        AppInfoBean app = items.get(pos);
        app.setIgnored(false);
        // The change is saved before the entry leaves the list, keyed by its package name.
        dao.update(app.getPackageName(), app);
        items.remove(pos);
        notifyItemRemoved(pos);
        // Rebinds every row from pos onward so each one stores its shifted index; for example,
        // removing pos 1 of 4 leaves 3 items and rebinds from index 1.
        notifyItemRangeChanged(pos, getItemCount());
        // Emptiness is read from the DAO's stored count, not from the in-memory list.
        if (dao.getIgnoredCount() == 0) {
            emptyListener.onEmpty();
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Logger.log("IgnoredRecyclerAdapter", "adapter onBindViewHolder: holder = " + holder + ", position = " + position);
        IgnoredAppViewHolder vh = (IgnoredAppViewHolder) holder;
        // Read by the row click and long-click callbacks in IgnoredAppViewHolder.
        vh.position = position;
        AppInfoBean appItem = items.get(position);
        Logger.log("IgnoredRecyclerAdapter", "===appItem.isRiskLow==" + appItem.isRiskLow());
        // A recycled row drops the icon of the entry it showed before.
        vh.icon.setImageDrawable(null);
        if (appItem.isApp()) {
            Bitmap bmp = loadBitmap(appItem.getPackageName());
            // With no bitmap, the icon stays empty.
            if (bmp != null) {
                vh.icon.setImageBitmap(BitmapUtils.toRoundBitmap(bmp, 8));
            }
            vh.titleView.setText(appItem.getName());
            vh.subtitleView.setText(RiskLabelFormatter.format(appItem.getRiskType()) + ": " + appItem.getRiskName());
        } else if (appItem.isRiskLow()) {
            if (appItem.isInstallItem()) {  //如果是安装掉
                vh.titleView.setText(R.string.ignore_install_title);
            } else {
                vh.titleView.setText(appItem.getName());
            }
            vh.subtitleView.setText(R.string.ignore_unsafe_setting);
            // This check sits outside the chain below, so an entry that also has risk type 8997
            // ends up with the stagefright icon. Low-risk entries that match no branch keep the
            // cleared icon.
            if (appItem.getPackageName().equals("time_protect_open")) {
                vh.icon.setImageResource(R.drawable.ignore_real_time_not_open);
            }
            if (("open_url_protection").equals(appItem.getPackageName())) {  //浏览防护被忽略了
                vh.icon.setImageResource(R.drawable.ignore_safe_brosing);
            } else if ("virus_auto_update_open".equals(appItem.getPackageName())) {
                vh.icon.setImageResource(R.drawable.ignore_automatic_updates);
            } else if (appItem.getRiskType() == 8997) {
                vh.icon.setImageResource(R.drawable.stagefright_ignore);
                vh.subtitleView.setText(R.string.stage_fright_sub_name);
            }
        }
        vh.deleteView.setTag(vh.deleteView.getId(), position);
        vh.deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.log("jdoe", "====isAnimation==" + isAnimating);
                // The listener captured the position at bind time. This guard drops the click
                // during a running removal, or when that index no longer holds a non-null entry.
                if (isAnimating || items == null || (items.isEmpty() || items.size() <= position || items.get(position) == null)) {
                    return;
                }
                isAnimating = true;
                // The name is read before removeItem, which would shift a different entry into
                // this index.
                Toast.makeText(context, items.get(position).getName() + context.getString(R.string.remove_ignore_item), Toast.LENGTH_SHORT).show();
                removeItem(position);
                startDeleteAnimation(holder);
            }
        });
    }


    private void startDeleteAnimation(RecyclerView.ViewHolder holder) {

        playDeleteAnimation(holder);
    }

    public interface IgnoreItemListener {
        void onItemClick(int pos);

        boolean onItemLongClick(int pos);
    }

    /**
     * Holds one row's views and forwards row clicks with the bound position to itemListener, when
     * one is set.
     */
    class IgnoredAppViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        public ImageView icon;
        public TextView titleView;
        public TextView subtitleView;
        public View deleteView;
        public int position;
        public RelativeLayout itemLayout;

        public IgnoredAppViewHolder(View itemView) {
            super(itemView);
            Logger.log("IgnoredRecyclerAdapter", "vh construct");
            icon = itemView.findViewById(R.id.ignore_icon);
            titleView = itemView.findViewById(R.id.ignore_main_title);
            subtitleView = itemView.findViewById(R.id.ignore_sub_title_des);
            deleteView = itemView.findViewById(R.id.ignore_to_del_layout);
            itemLayout = itemView.findViewById(R.id.ignore_layout);
            itemLayout.setOnClickListener(this);
            itemLayout.setOnLongClickListener(this);
        }

        @Override
        public void onClick(final View v) {
            if (itemListener != null) {
                itemListener.onItemClick(position);
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (itemListener != null) {
                itemListener.onItemLongClick(position);
            }
            // Returning false leaves the long press unconsumed.
            return false;
        }
    }

    public interface OnEmptyListener {
        public void onEmpty();
    }


    /**
     * A missing key and a cleared soft reference both go through loadIcon, which refills the
     * cache. A live reference converts the cached drawable directly.
     */
    private Bitmap loadBitmap(String key) {
        SoftReference<Drawable> drawableRef;
        drawableRef = iconCache.get(key);
        if (drawableRef == null) {
            return BitmapUtils.drawableToBitmap(loadIcon(key));
        }
        Drawable drawable = drawableRef.get();
        if (drawable == null) {
            return BitmapUtils.drawableToBitmap(loadIcon(key));
        } else {
            return BitmapUtils.drawableToBitmap(drawable);
        }
    }

    /**
     * Caches whatever AppIconLoader returns. If that is null, the stored reference yields null, so
     * the next loadBitmap loads again.
     */
    public Drawable loadIcon(String key) {
        Drawable icon = AppIconLoader.loadIcon(context, key);
        SoftReference<Drawable> drawableRef = new SoftReference<Drawable>(icon);
        iconCache.put(key, drawableRef);
        return icon;
    }

    /**
     * After clearing, each later bind reloads icons through AppIconLoader.
     */
    public void clearIconCache() {
        if (iconCache != null) {
            iconCache.clear();
        }
    }
}
