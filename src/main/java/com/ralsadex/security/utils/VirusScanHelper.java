/*
 * A lazily created singleton passes itself to the engine as the deep-scan listener. startScan
 * clears the previous findings and tells listeners to reset. Each completed file raises the count,
 * and a dangerous or risky file becomes a ScanItem. The finish callback clears the scanning flag,
 * rebuilds the recommendations and tells every listener in a fixed order. Engine callbacks may
 * come on another thread, so the lists are copy-on-write, the flag and count are volatile, and
 * listener calls are posted to the main looper.
 */
package com.ralsadex.security.utils;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.applock.AppLockHelper;
import com.ralsadex.security.MyApplication;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.deepscan.DeepScanListener;
import com.ralsadex.security.virusengine.entry.ScanInfo;
import com.zalvilor.security.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import bean.AppInfoBean;
import bean.ScanItem;

/**
 * The deep scan of the files in storage, through the engine, and its result: the files found
 * (the issue list), the recommendations for a safe device, and the state: no result (-1) while a
 * scan runs, else from the findings left, 0 when there are some and 4 when all is safe. Listeners
 * are told on the main thread.
 */
public class VirusScanHelper implements DeepScanListener {

    public static final int STATE_DANGER = 0;
    public static final int STATE_SAFE = 4;
    public static final int STATE_NONE = -1;

    private static VirusScanHelper instance;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write lets a listener add or remove itself during a notification loop without a
     * ConcurrentModificationException.
     */
    private final List<ScanListener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Written from the engine's callback while screens read it; getIssueList hands out this live
     * list itself.
     */
    private final List<ScanItem> issueList = new CopyOnWriteArrayList<>();
    /**
     * Rebuilt when the instance is created and at each finish; both getters return this same list
     * object.
     */
    private final ArrayList<ScanItem> recommendList = new ArrayList<>();
    private volatile boolean scanning;
    /**
     * Reset at each start; listeners receive it through the posted progress calls.
     */
    private volatile int fileCount;

    public static synchronized VirusScanHelper getInstance() {
        if (instance == null) {
            instance = new VirusScanHelper();
            // Runs once, when the instance is made, so the list is filled before any screen reads
            // it.
            instance.updateRecommendations();
        }
        return instance;
    }

    public void addListener(ScanListener listener) {
        listeners.add(listener);
    }

    public void removeListener(ScanListener listener) {
        listeners.remove(listener);
    }

    public void startScan() {
        // Once scanning is set, getState reports no result (-1) until the finish post runs,
        // whatever the list holds.
        issueList.clear();
        fileCount = 0;
        scanning = true;
        SharedPrefsUtil.getInstance().markScanStarted();
        for (ScanListener listener : listeners) {
            // Listeners are reset on the calling thread, before the engine is started.
            listener.onScanReset();
        }
        // this is passed as the DeepScanListener, so the engine drives the callbacks below.
        VirusEngine.getInstance(MyApplication.context, null).startDeepScan(this);
    }

    public int getState() {
        // For example, a finished scan with two findings gives 0, one with none gives 4, and a
        // running scan gives -1.
        return scanning ? STATE_NONE : issueList.isEmpty() ? STATE_SAFE : STATE_DANGER;
    }

    public List<ScanItem> getIssueList() {
        return issueList;
    }

    public int getIssueCount() {
        return issueList.size();
    }

    public int getDangerCount() {
        return issueList.size();
    }

    public ArrayList<ScanItem> getRecommendList() {
        return recommendList;
    }

    /** The list the recommend page shows: the recommendations. */
    public List<ScanItem> getVirusList() {
        return recommendList;
    }

    /** How many files the last scan examined. */
    public int getFileCount() {
        return fileCount;
    }

    public int getExaminedCount() {
        return fileCount;
    }

    /** The app lock is recommended while it is not set up. */
    private void updateRecommendations() {
        recommendList.clear();
        // Checked again at each finish, so the recommendation disappears after the next scan once
        // the lock has been set up.
        if (!AppLockHelper.isAppLockSet(MyApplication.context)) {
            ScanItem lock = new ScanItem();
            lock.setAdviceType(ScanItem.ADVICE_APP_LOCK);
            lock.setTypeName(MyApplication.context.getString(R.string.recommend_app_lock));
            recommendList.add(lock);
        }
    }

    /**
     * The start, path, path-finish and size events are ignored; the count and the findings come
     * only from onDeepScanOneComplete.
     */
    @Override
    public void onDeepScanStart() {
    }

    @Override
    public void onDeepScanPath(String path) {
    }

    @Override
    public void onDeepScanOneComplete(String path, ScanInfo info) {
        // Counted for every file, whether or not it has a finding.
        fileCount++;
        AppInfoBean found = info.getAppInfo();
        // Only danger or risk findings become items, and both the threat id and the virus name
        // take the risk name.
        if (found.isDanger() || found.isRisk()) {
            ScanItem item = new ScanItem();
            item.setPath(path);
            item.setThreatId(found.getRiskName());
            item.setVirusName(found.getRiskName());
            item.setTypeName(RiskLabelFormatter.format(found.getRiskType()));
            item.setLevel(found.getLevel());
            issueList.add(item);
        }
        // fileCount is read when the runnable runs, not when it is posted, so during a fast scan a
        // listener can see a later count or the same count twice.
        main.post(new Runnable() {
            @Override
            public void run() {
                for (ScanListener listener : listeners) {
                    listener.onProgress(fileCount);
                }
            }
        });
    }

    @Override
    public void onDeepScanPathFinish(String path) {
    }

    @Override
    public void onDeepScanSize(long size) {
    }

    @Override
    public void onDeepScanFinish() {
        main.post(new Runnable() {
            @Override
            public void run() {
                // Cleared inside the post, so getState keeps reporting -1 after the engine has
                // finished until this runs.
                scanning = false;
                SharedPrefsUtil.getInstance().markScanFinished();
                SharedPrefsUtil.getInstance().setDeepScanCompleteTime(System.currentTimeMillis());
                updateRecommendations();
                for (ScanListener listener : listeners) {
                    // Each listener gets all four calls in this order before the next listener
                    // gets any.
                    listener.onStateChanged(getState());
                    listener.onScanStateChanged(STATE_NONE);
                    listener.onDataRefresh();
                    listener.onComplete();
                }
            }
        });
    }

    /** What a screen is told of the scan; each implements the calls it needs. */
    public interface ScanListener {
        default void onStateChanged(int newState) {
        }

        /**
         * At finish this always receives STATE_NONE (-1).
         */
        default void onScanStateChanged(int previousState) {
        }

        default void onDataRefresh() {
        }

        default void onScanReset() {
        }

        /**
         * Receives the number of files examined so far.
         */
        default void onProgress(int messageCode) {
        }

        default void onComplete() {
        }
    }
}
