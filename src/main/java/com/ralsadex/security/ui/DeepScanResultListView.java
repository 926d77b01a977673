/*
 * A RelativeLayout that shows deep-scan findings in a RecyclerView and deletes the flagged files,
 * either one at a time from a details dialog or all at once through a timed repair run.
 * setShowRecommendList must be set before setHelper, which picks a recommendation list or an issue
 * list from that flag. setHelper also needs the view to sit three parents deep, because initViews
 * finds the repair bar and title texts there. During repair a Timer posts MSG_ID_REMOVE_ITEM to
 * messageHandler every 500 ms, and each message deletes the first issue file and removes its row
 * on the handler's thread. When no rows remain, the timer is cancelled, the finish callback runs
 * and VirusDeepScanResultActivity is started.
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.zalvilor.netsecurity.ui.adapter.SafeLinearLayoutManager;
import com.ralsadex.applock.utils.DisplayUtils;
import com.zalvilor.security.R;
import com.ralsadex.applock.AppLockHelper;
import com.ralsadex.applock.utils.AnalyticsEvents;
import com.ralsadex.security.MyApplication;
import com.ralsadex.security.activity.VirusDeepScanResultActivity;
import com.ralsadex.security.adapter.DetailsAdapter;
import com.ralsadex.security.adapter.RiskItemAnimator;
import com.ralsadex.security.adapter.RiskListAdapter;
import com.ralsadex.security.adapter.SpacingDecoration;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.utils.AppIconUtils;
import com.ralsadex.security.utils.DeviceUtils;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.LogUtils;
import com.ralsadex.security.utils.SharedPrefsUtil;
import globalpref.GlobalPrefs;
import com.ralsadex.security.utils.VirusScanHelper;
import com.ralsadex.security.virusengine.info.ThreatReasonLookup;
import bean.ScanItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Shows the list of found virus.
 */
public class DeepScanResultListView extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = DeepScanResultListView.class.getName();

    private TextView titleDes1,titleDes2;

    private RecyclerView riskList;

    private List<ScanItem> virusList;

    private List<ScanItem> issueList;

    private VirusScanHelper dataHelper;

    private VirusEngine engine;

    private boolean showRecommendList;

    /**
     * Message code that attaches the adapter to the list; only setHelper sends it, and only in
     * recommendation mode.
     */
    private static final int MSG_ID_SHOW_DATA = 14;

    /**
     * Message code for one repair tick; the timer task sends it on every period.
     */
    private static final int MSG_ID_REMOVE_ITEM = 1000;

    private int pendingMessage = MSG_ID_REMOVE_ITEM;

    /**
     * Created in each setHelper call and scheduled by the repair click; every path that ends a run
     * or a screen cancels it and sets it to null.
     */
    private Timer refreshTimer;

    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to
     * messageHandler.
     */
    private TimerTask refreshTask;

    /**
     * Time of the last accepted row tap, used to drop taps that come less than a second apart.
     */
    private long lastClickTime = 0;

    private int showListFrom = 1;

    private boolean repairBtnVisible = false;

    /**
     * When false, onInterceptTouchEvent claims every touch, so child rows receive none.
     */
    private boolean interceptEnabled = true;

    private ScanStateListener scanListener = null;

    private ItemListener itemListener = null;

    private CleanListener cleanListener = null;

    private ProgressListener progressListener = null;

    private ResultListener resultListener = null;

    private boolean useNewStyle = false;

    private ImageView repairShadow;

    private LinearLayout repairParent, repairGroup;

    private Button bottomButton;

    /**
     * Recommendation-mode item read from the clicked view's tag; the app-lock branch of onClick
     * uses it.
     */
    private ScanItem selectedItem;

    private AlertDialog dialog;

    private View bottomTopLine;

    private RiskListAdapter adapter;

    /**
     * Issue-mode row index read from the clicked view's tag, or -1 when the view carries no tag.
     */
    private int selectedIndex = 0;

    private int repairCount = 0;

    /**
     * True from the repair click until a deletion fails; while set, row taps and adapter clicks do
     * nothing.
     */
    private boolean repairing = false;

    private Handler uiHandler = new Handler();

    /**
     * Registered in setHelper and removed in clearData; both of its callbacks do nothing here.
     */
    private VirusScanHelper.ScanListener helperCallback = new VirusScanHelper.ScanListener() {
        @Override
        public void onProgress(int messageCode) {

        }

        @Override
        public void onComplete() {

        }
    };

    /**
     * Created without a Looper argument, so it is bound to the Looper of the thread that builds
     * this view, and timer ticks reach the views on that thread.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                case MSG_ID_REMOVE_ITEM:
                    // The row count is read again on every tick, so the run ends on the first tick
                    // that finds an empty adapter.
                    repairCount = adapter.getItemCount();

                    if (repairCount != 0) {
                        removeFirstItem();
                    } else {
                        riskList.setVisibility(GONE);

                        repairShadow.setVisibility(GONE);
                        repairParent.setVisibility(GONE);
                        // Cancelling stops any further ticks; setting the field to null stops the
                        // other end paths from cancelling it twice.
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        // The finish callback runs before the result activity is started, so the
                        // parent can close itself first.
                        if (finishCallback != null) {
                            finishCallback.finishParent();
                        }

                        if (riskList.getChildCount() == 0) {
                            Intent intent = new Intent(getContext(), VirusDeepScanResultActivity.class);
                            getContext().startActivity(intent);
                        }

                    }
                    break;
                case MSG_ID_SHOW_DATA:
                    // The adapter is attached here instead of inside setHelper, so it happens on a
                    // later pass of the handler's loop, after setHelper has returned.
                    riskList.setAdapter(adapter);
                    // The flag is cleared right after the counter is raised, so each time the flag
                    // is set the counter grows by exactly one.
                    if (GlobalPrefs.getInstance(getContext()).getBoolean("isFromShowRight", false)) {
                        int likeusnum = SharedPrefsUtil.getInstance().getInt("likeusnum", 0);
                        LogUtils.d("onBindViewHolder", "onBindViewHolder==" + likeusnum);
                        SharedPrefsUtil.getInstance().setInt("likeusnum", likeusnum + 1);
                        GlobalPrefs.getInstance(getContext()).putBoolean("isFromShowRight", false);
                    }

                    break;
            }
        }
    };

    public DeepScanResultListView(Context context) {
        super(context);
    }

    public DeepScanResultListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepScanResultListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    // Takes the issue and virus lists from the helper and fills the adapter.
    public void setHelper(VirusScanHelper vsh) {
        dataHelper = vsh;

        dataHelper.addListener(helperCallback);

        // The task is built again on every setHelper call, together with a fresh Timer.
        refreshTask = new TimerTask() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = MSG_ID_REMOVE_ITEM;
                msg.obj = System.currentTimeMillis();
                messageHandler.sendMessage(msg);
            }
        };

        refreshTimer = new Timer();

        initEngine();

        if (issueList == null) {
            issueList = new ArrayList<>();
        }
        // Whatever the helper returns replaces the list created just above; checkEmpty later reads
        // this reference's size.
        issueList = vsh.getIssueList();

        // Recommendation mode gets no item click listener and leaves the repair shadow as it is;
        // issue mode gets both and attaches its adapter at once.
        if (isShowRecommendList()) {
            Context context = getContext();
            initViews();

            virusList = vsh.getVirusList();

            adapter = new RiskListAdapter(context, this, false);
            adapter.setRecommendList(virusList);

            Message msg = new Message();
            msg.obj = virusList;
            msg.what = MSG_ID_SHOW_DATA;
            messageHandler.sendMessage(msg);

            // The tracked value tells the two modes apart: 1 for recommendations, 2 for issues.
            EventTracker.trackValue("VIRUSLIST_OR_RECOMMENDLIST", 1);
        } else {
            initViews();

            adapter = new RiskListAdapter(getContext(), this, true);
            adapter.setIssueList(vsh.getIssueList());
            riskList.setAdapter(adapter);

            setAdapterListener();

            repairShadow.setVisibility(View.VISIBLE);
            EventTracker.trackValue("VIRUSLIST_OR_RECOMMENDLIST", 2);
        }
    }

    protected void initEngine() {
        engine = VirusEngine.getInstance(getContext(), null);
    }

    /**
     * Needs the view to be attached at least three levels deep: the repair bar, bottom button and
     * title texts are looked up in the third ancestor, while the RecyclerView is looked up inside
     * this view.
     */
    protected void initViews() {

        repairShadow = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_btn_repair_shadow);
        repairParent = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_btn_repair_parent);
        repairGroup = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_btn_repair_group);
        bottomButton = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_bottom_btn);
        bottomTopLine = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_bottom_btn_top_line);


        riskList = findViewById(R.id.deep_rv_risk_list);
        riskList.setHasFixedSize(true);
        riskList.setLayoutManager(new SafeLinearLayoutManager(getContext()));
        riskList.setItemAnimator(new RiskItemAnimator());
        int spacingInPixels = getResources().getDimensionPixelSize(R.dimen.risk_item_margin3);
        riskList.addItemDecoration(new SpacingDecoration(spacingInPixels));
        riskList.setClipToPadding(false);

        titleDes1 = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_title_des1);
        titleDes2 = ((ViewGroup) (getParent().getParent().getParent())).findViewById(R.id.deep_title_des2);
        repairGroup.setOnClickListener(this);
        // A list style of 1 from DeviceUtils turns on useNewStyle; any other value leaves it
        // false.
        int apkNumMin = DeviceUtils.getListStyle();
        if (apkNumMin == 1) {
            useNewStyle = true;
        }

    }

    /**
     * Hides the repair button once the issue list is empty.
     */
    public void refreshEmptyState() {
        checkEmpty();
    }

    /**
     * Report the scan analytics item & scan result.
     */
    public void reportAnalytics() {
        refreshEmptyState();
        AppsFlyerLib.getInstance().trackEvent(getContext(), AnalyticsEvents.DEEP_SCAN_RESULT, null);
        AppsFlyerLib.getInstance().trackEvent(getContext(), AnalyticsEvents.DEEP_SCAN_RESULT_REPORT, null);
    }

    /**
     * Clear the data and unregister the listener.
     */
    public void clearData() {
        if (issueList != null) {
            issueList.clear();
            adapter.refresh();
        }

        if (virusList != null) {
            virusList.clear();
            adapter.refresh();
        }

        if (adapter != null) {
            adapter.release();
        }

        dataHelper.removeListener(helperCallback);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The list leaves the screen for good: its timer thread goes with it.
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    @Override
    public void onClick(View v) {
        // Click tags are stored under the clicked view's own id, so each kind of view reads its
        // tag with its own key.
        if (isShowRecommendList()) {
            selectedItem = (ScanItem)v.getTag(v.getId());
            if (selectedItem == null) {
                return;
            }

        } else {
            Object object = v.getTag(v.getId());
            selectedIndex = object != null ? (int)v.getTag(v.getId()) : -1;
        }

        switch (v.getId()) {
            case R.id.ll_item_top:
                // Example: taps at 0 ms and 800 ms open one dialog, because 800 is not more than
                // 1000; a tap at 1200 ms opens another.
                if (!repairing && !isShowRecommendList()) {
                    long now = Calendar.getInstance().getTimeInMillis();
                    if (now - lastClickTime > 1000) {
                        lastClickTime = now;
                        showDetailsDialog(selectedIndex);
                    }
                }
                break;
            case R.id.btn_details_uninstall:

                // The index must be inside the helper's current issue list, and a -1 index never
                // passes the check. Rows are only removed when the file is really gone.
                if (dataHelper.getIssueList() != null && dataHelper.getIssueCount() > selectedIndex) {
                    if (deleteFile(dataHelper.getIssueList().get(selectedIndex))) {
                        adapter.removeItem(selectedIndex);
                        adapter.onItemRemoved(selectedIndex);

                        // Notify the remaining rows.
                        adapter.refreshRange(0, riskList.getChildCount());
                        // Example: a count of 2 picks the plural issues_found text; a count of 1
                        // or 0 picks issue_found.
                        if (dataHelper.getIssueCount() > 1) {
                            titleDes2.setText(getResources()
                                    .getString(R.string.issues_found,
                                            dataHelper.getIssueCount()));
                        } else {
                            titleDes2.setText(getResources()
                                    .getString(R.string.issue_found,
                                            dataHelper.getIssueCount()));
                        }

                        if (adapter.getItemCount() == 0) {

                            riskList.setVisibility(GONE);
                            repairParent.setVisibility(GONE);
                            repairShadow.setVisibility(GONE);

                            if (refreshTimer != null) {
                                refreshTimer.cancel();
                                refreshTimer = null;
                            }
                            if (finishCallback != null) {
                                finishCallback.finishParent();
                            }

                            Intent intent = new Intent(getContext(), VirusDeepScanResultActivity.class);
                            getContext().startActivity(intent);

                        }
                    }
                }

                // The dialog is closed whether or not the file could be deleted.
                dialog.dismiss();
                break;
            case R.id.deep_btn_repair_iv:
            case R.id.deep_btn_repair_main:
            case R.id.deep_btn_repair_group: //clean all issue item
            case R.id.deep_btn_repair_parent:
                // Example with 3 rows: the ticks at about 0.5, 1.0 and 1.5 seconds delete one file
                // each, and the tick at 2.0 seconds finds no rows and ends the screen.
                if (!repairing) {
                    EventTracker.trackEvent(EventTracker.EVENT_DEEP_REPAIR_CLICK);
                    // The parent is disabled so it cannot start a second run; setRepairBtnVisible
                    // enables only the group again.
                    repairParent.setClickable(false);
                    repairParent.setEnabled(false);
                    refreshTimer.schedule(refreshTask, 500, 500);
                    riskList.setItemAnimator(new RiskItemAnimator());

                    repairCount = adapter.getItemCount();

                    repairing = true;
                    adapter.setRepairing(repairing);
                }
                break;
            case R.id.rl_item: //to applock
                // Only items advised for app lock react. The context is cast to
                // VirusDeepScanResultActivity, so this view must live inside that activity when a
                // lock is already set.
                if (selectedItem != null && selectedItem.getAdviceType() == ScanItem.ADVICE_APP_LOCK) {
                    boolean isSetApplock = AppLockHelper.isAppLockSet(getContext());
                    if (isSetApplock) {
                        AppLockHelper.enterAppLock((VirusDeepScanResultActivity) getContext());
                        EventTracker.trackCategoryEvent("applock_enter", "applock_enter_AD_repair", null);
                    } else {
                        AppLockHelper.startAppLockSetup(getContext());
                        EventTracker.trackCategoryEvent("applock_enter", "applock_enter_AD_advice", null);
                    }
                }

                break;
        }
    }

    /**
     * Hides the repair bar and closes any open details dialog once the issue list has no entries;
     * a null list is not handled here.
     */
    private void checkEmpty() {
        if (issueList.size() == 0) {
            Log.d("AnaltyticsHelper", "===333");
            setRepairBtnVisible(GONE);
            hideRepairAndReset();
        }
    }

    /**
     * Closes the details dialog and hides the repair bar; the pending message is reset to the
     * repair-tick code.
     */
    private void hideRepairAndReset() {
        dismissDialog(dialog);
        setRepairBtnVisible(GONE);
        pendingMessage = MSG_ID_REMOVE_ITEM;
    }

    private void dismissDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Three cases: hiding a visible bar slides it out and clears the flag; hiding a bar that is
     * already hidden changes nothing but the visibilities; any other visibility sets the flag and
     * restores the group's background.
     */
    private void setRepairBtnVisible(int visibility) {
        if (visibility == GONE && repairParent.getVisibility() == VISIBLE) {
            repairBtnVisible = false;

            Animation bottomSlideOut = AnimationUtils.loadAnimation(getContext(), R.anim.push_bottom_out);
            repairParent.startAnimation(bottomSlideOut);
            repairShadow.startAnimation(bottomSlideOut);

        } else if (!(visibility == GONE && repairParent.getVisibility() != VISIBLE)) {
            repairBtnVisible = true;

            repairGroup.setBackgroundResource(R.drawable.btn_risk_bottom_repair_selector);
        }

        // In every case the bottom view, the repair parent and the shadow take the given
        // visibility, and the group is enabled and made clickable again.
        findViewById(R.id.deep_btn_repair_bottom).setVisibility(visibility);

        repairGroup.setClickable(true);
        repairGroup.setEnabled(true);
        repairParent.setVisibility(visibility);

        repairShadow.setVisibility(visibility);
    }

    public boolean isShowRecommendList() {
        return showRecommendList;
    }

    public void setShowRecommendList(boolean showRecommendList) {
        this.showRecommendList = showRecommendList;
    }

    public void setShowListFrom(int showListFrom) {
        this.showListFrom = showListFrom;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When interception is turned off, the layout takes every touch event away from its
        // children.
        return interceptEnabled ? super.onInterceptTouchEvent(ev) : true;
    }

    /**
     * Builds the dialog from the helper's issue list at rowId, so the index must still match the
     * list. The uninstall button is tagged with rowId under its own id, which onClick reads back
     * as selectedIndex.
     */
    private void showDetailsDialog(int rowId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.risk_dialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.danger_details_layout, null);
        builder.setView(contentView);

        ImageView iv_details_icon = contentView.findViewById(R.id.iv_details_icon);
        TextView tv_details_appname = contentView.findViewById(R.id.tv_details_appname);
        TextView tv_details_type = contentView.findViewById(R.id.tv_details_type);
        TextView tv_details_name = contentView.findViewById(R.id.tv_details_name);
        TextView tv_details_name_value = contentView.findViewById(R.id.tv_details_name_value);
        ListView lv_detail = contentView.findViewById(R.id.lv_detail);
        TextView tv_path_value = contentView.findViewById(R.id.tv_path_value);
        ScrollView sv_tv_path = contentView.findViewById(R.id.sv_tv_path);
        TextView tv_level = contentView.findViewById(R.id.level);
        TextView btn_details_uninstall = contentView.findViewById(R.id.btn_details_uninstall);
        tv_details_appname.setText(dataHelper.getIssueList().get(rowId).getPath());
        String threatId = dataHelper.getIssueList().get(rowId).getThreatId();
        ArrayList<String> list = new ArrayList<>();
        lv_detail.setDivider(null);
        // Each threat id maps to a list of string resources, and each one becomes a line in the
        // dialog's reason list.
        for (Integer resId : ThreatReasonLookup.getReasonResIds(MyApplication.context, threatId)) {
            list.add(getResources().getString(resId));
        }
        lv_detail.setAdapter (new DetailsAdapter(getContext(), list));

        String path = dataHelper.getIssueList().get(rowId).getPath();
        Drawable drawable = AppIconUtils.getIcon(getContext(), path);

        // Files with no icon from AppIconUtils show the generic virus icon.
        if (drawable != null) {
            iv_details_icon.setImageDrawable(drawable);
        } else {
            iv_details_icon.setImageResource(R.drawable.virus_icon);
        }

        tv_level.setText(AppIconUtils.getLevelText(dataHelper.getIssueList().get(rowId).getLevel()) + ": ");
        tv_details_type.setText(dataHelper.getIssueList().get(rowId).getTypeName());
        tv_details_name.setText(R.string.virus_name);
        tv_details_name_value.setText(dataHelper.getIssueList().get(rowId).getVirusName());
        tv_path_value.setText(dataHelper.getIssueList().get(rowId).getPath());

        // Paths longer than 200 bytes, counted in the default charset, get a path box fixed at 100
        // dp high so the long text scrolls inside it.
        if (dataHelper.getIssueList().get(rowId).getPath().getBytes().length > 200) {

            ViewGroup.LayoutParams params = sv_tv_path.getLayoutParams();
            params.height = DisplayUtils.dpToPx(100);
            params.width = LayoutParams.MATCH_PARENT;
            sv_tv_path.setLayoutParams(params);
        }
        btn_details_uninstall.setOnClickListener(this);
        btn_details_uninstall.setTag(btn_details_uninstall.getId(), rowId);

        dialog = builder.create();
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();

    }

    /**
     * Counts as a success when the file no longer exists afterwards, so a path that was already
     * missing is reported as deleted. The result of delete() itself is not read.
     */
    private synchronized boolean deleteFile(ScanItem scanItem) {
        File f = new File(scanItem.getPath());
        if (f.exists()) {
            f.delete();
        }

        return !f.exists();
    }

    /**
     * Called from each repair tick. The row count is read again here, so an adapter that became
     * empty since the handler checked makes this a no-op.
     */
    private void removeFirstItem() {
        repairCount = adapter.getItemCount();

        if (repairCount != 0) {
            // This always works on the head of the helper's issue list. If that file can't be
            // deleted, the row stays and the run ends: the repair bar goes and the rows open
            // again.
            if (deleteFile(dataHelper.getIssueList().get(0))) {
                adapter.removeItem(0);
                adapter.onItemRemoved(0);

                // Notify the remaining rows.
                adapter.refreshRange(0, riskList.getChildCount());
                if (dataHelper.getIssueCount() > 1) {
                    titleDes2.setText(getResources()
                            .getString(R.string.issues_found,
                                    dataHelper.getIssueCount()));
                } else {
                    titleDes2.setText(getResources()
                            .getString(R.string.issue_found,
                                    dataHelper.getIssueCount()));
                }
            } else {
                if (refreshTimer != null) {
                    refreshTimer.cancel();
                    refreshTimer = null;
                }
                hideRepairAndReset();
                // Clearing the flag here lets row taps and a new repair click work again.
                repairing = false;
                adapter.setRepairing(repairing);
            }
        }
    }

    /**
     * Optional; each path that ends the screen calls it only when it has been set.
     */
    private FinishCallback finishCallback;

    public void setFinishParent(FinishCallback finishCallback) {
        this.finishCallback = finishCallback;
    }

    public interface FinishCallback {
        void finishParent();
    }

    public interface ScanStateListener {
    }

    public interface ItemListener {
    }

    public interface CleanListener {
    }

    public interface ProgressListener {
    }

    public interface ResultListener {
    }

    /**
     * Used only in issue mode. While no repair runs, each item click updates the title count and,
     * once the adapter holds no rows, ends the screen the same way the repair run does.
     */
    private void setAdapterListener() {
        adapter.setOnItemClickListener(new RiskListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (!repairing) {
                    if (dataHelper.getIssueCount() > 1) {
                        titleDes2.setText(getResources()
                                .getString(R.string.issues_found,
                                        dataHelper.getIssueCount()));
                    } else {
                        titleDes2.setText(getResources()
                                .getString(R.string.issue_found,
                                        dataHelper.getIssueCount()));
                    }

                    if (adapter.getItemCount() == 0) {
                        riskList.setVisibility(GONE);
                        repairShadow.setVisibility(GONE);
                        repairParent.setVisibility(GONE);

                        // Same end sequence as the handler's: stop the timer, let the parent
                        // finish, then open the result activity.
                        if (refreshTimer != null) {
                            refreshTimer.cancel();
                            refreshTimer = null;
                        }
                        if (finishCallback != null) {
                            finishCallback.finishParent();
                        }

                        Intent intent = new Intent(getContext(), VirusDeepScanResultActivity.class);
                        getContext().startActivity(intent);
                    }
                }
            }
        });
    }
}
