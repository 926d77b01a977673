/*
 * Shows the deep-scan status panel: two text lines saying whether a scan has ever run, how long
 * ago the last one was, and either the danger count or a protection message. setHelper registers
 * the panel as a scan listener, and detaching unregisters it. Each state or data callback rebuilds
 * the text through refresh and updateText. Once a scan is recorded, updateText reads the helper's
 * state, so setHelper must run before bindViews. A touch-down first reports the current state to
 * EventTracker and is then passed on as usual.
 */
package com.ralsadex.security.ui;

import android.content.Context;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalvilor.security.R;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.ScanStateUtils;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.utils.VirusScanHelper;

/**
 * Bottom panel showing the last deep scan time and the scan result.
 */

public class DeepBottomLayout extends RelativeLayout implements VirusScanHelper.ScanListener {
    private static final String logTag = DeepBottomLayout.class.getName();

    private ImageView stateIcon;

    private TextView stateTitle, mainDes1, mainDes2;

    private int progress = 0;

    private VirusScanHelper helper;

    public DeepBottomLayout(Context context) {
        super(context);
    }

    public DeepBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DeepBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    public void setHelper(VirusScanHelper helper) {
        this.helper = helper;
        this.helper.addListener(this);
    }

    @Override
    public void onStateChanged(int newState) {
        refresh();
    }

    @Override
    public void onDataRefresh() {
        refresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (null != helper) {
            // Unregistering here stops the helper from calling back into a view that has left the
            // window.
            helper.removeListener(this);
        }
    }

    public void bindViews() {
        stateIcon = findViewById(R.id.deep_iv_state);
        stateTitle = findViewById(R.id.deep_state_title);
        mainDes1 = findViewById(R.id.deep_iv_main_des1);
        mainDes2 = findViewById(R.id.deep_iv_main_des2);
        updateText();
    }

    private void updateText(){
        // With no recorded scan, the second line fills the last_scan format with the scan-time
        // hint string instead of a relative age.
        if (!SharedPrefsUtil.getInstance().hasScanned()) {
            mainDes1.setText(R.string.nerver_scaned);
            mainDes2.setText(getResources().getString(R.string.last_scan,
                    getResources().getString(R.string.setting_scan_time_des)
            ));
        } else {
            mainDes2.setText(getResources().getString(R.string.last_scan,
                    getLastScanString()
            ));
            if (mainDes1 != null) {
                switch (helper.getState()) {
                    case VirusScanHelper.STATE_DANGER:
                        mainDes1.setText(getResources().getString(
                                helper.getDangerCount() > 1 ? R.string.danger_found_s : R.string.danger_found,
                                helper.getDangerCount()+""
                        ));
                        break;
                    case VirusScanHelper.STATE_SAFE:
                        // 4*7 days is 28 days, so a safe result older than 28 days gets the
                        // last_scan_month text instead of the protection-running text.
                        if (System.currentTimeMillis() - SharedPrefsUtil.getInstance().getLastScanTime() > 4 * 7 * DateUtils.DAY_IN_MILLIS) {
                            mainDes1.setText(getResources().getString(R.string.last_scan_month));
                        } else {
                            mainDes1.setText(getResources().getString(R.string.protection_runnging));
                        }
                        findViewById(R.id.deep_title_line).setVisibility(View.INVISIBLE);
                        break;
                    default:
                        break;
                }
            }
        }
    }
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // Only ACTION_DOWN is tracked, so one gesture logs one event. Returning the superclass
            // result leaves touch delivery to the children unchanged.
            EventTracker.track(EventTracker.CATEGORY, EventTracker.ACTION, ScanStateUtils.toEventValue(helper.getState()));
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void refresh(){
        updateText();
    }

    private String getLastScanString() {
        // Builds the age text by checking thresholds from largest to smallest. Over 84 days gives
        // the long-ago text. Over 28 days gives whole 28-day months, so 40 days gives "1" plus the
        // month-ago text. Over 7 days gives whole weeks, so 10 days gives "1", the singular week
        // text and the ago text. Over 1 day gives whole days, so exactly 7 days gives "7" with the
        // plural day text. Anything up to one day gives the today text.
        long currentDeltaTime=System.currentTimeMillis()- SharedPrefsUtil.getInstance().getLastScanTime();
        String lastScanString =(currentDeltaTime>12*7*DateUtils.DAY_IN_MILLIS)?getContext().getString(R.string.last_scan_long_time_ago):
                 (currentDeltaTime>4*7*DateUtils.DAY_IN_MILLIS)?(currentDeltaTime/(4*7*DateUtils.DAY_IN_MILLIS))
                        +getContext().getString(R.string.last_scan_month_ago):
                  (currentDeltaTime>7*DateUtils.DAY_IN_MILLIS)?(currentDeltaTime/(7*DateUtils.DAY_IN_MILLIS))
                         +( (currentDeltaTime/(7*DateUtils.DAY_IN_MILLIS)>1)? getContext().getString(R.string.last_scan_weeks): getContext().getString(R.string.last_scan_week)) +
                         getContext().getString(R.string.last_scan_ago):
                (currentDeltaTime>DateUtils.DAY_IN_MILLIS)?(currentDeltaTime/(DateUtils.DAY_IN_MILLIS))
                        +((currentDeltaTime/(DateUtils.DAY_IN_MILLIS)>1)?getContext().getString(R.string.last_scan_days):getContext().getString(R.string.last_scan_day))+
                        getContext().getString(R.string.last_scan_ago):
                         getContext().getString(R.string.last_scan_today);
        return lastScanString;
    }
}
