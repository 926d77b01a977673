/*
 * Keeps a small buffer of loaded native ads for each ad unit, refills it in the background and
 * hands ads out on demand. A caller first calls init, which stores the context and config and
 * creates the handler, request task and scheduler; in the other-process case it also starts SDK
 * initialisation and registers a broadcast receiver. AdRequestTask.run walks the ad unit ids and
 * posts enqueueAdRequest calls to the handler. Each call may start a load through requestAd, which
 * parks the ad in pendingRequests until NativeAdLoadListener moves it into adBuffers or records a
 * failure. Every load result, fetch and SDK init result passes a delay back to the
 * RequestScheduler, and that decides when the next request pass happens, while the adBuffers map
 * doubles as the lock for the buffer, pending and listener maps.
 */
package com.zalvilor.security.adlibary;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;

import com.c.a.u;
import com.facebook.ads.k_2;
import com.zalvilor.android.adsdk.ads.HKNativeAd;
import com.zalvilor.android.adsdk.ads.HkMobileAds;
import com.zalvilor.android.adsdk.ads.mediator.HawkAdRequest;
import com.zalvilor.android.adsdk.ads.mediator.HkNativeAdListener;
import util.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NativeAdManager {

    private static final String LOG_TAG = "1adlibrary_" + NativeAdManager.class.getSimpleName();

    /**
     * Created in init on the calling thread's looper, so every enqueueAdRequest body runs on that
     * thread.
     */
    private Handler handler;
    private AdRequestTask requestTask;
    private Context context;

    private AdConfigProvider configProvider;

    /**
     * Holds at most one in-flight load per ad unit, and each is kept for 3 minutes before
     * removeExpiredAds cancels it. Requests without playTop are held back once 4 entries are
     * pending.
     */
    private Map<String, CachedAd> pendingRequests = new HashMap<>();
    /**
     * Loaded ads per ad unit, oldest first. enqueueAdRequest stops requesting a unit once it holds
     * 2 ads.
     */
    private Map<String, List<CachedAd>> adBuffers = new HashMap<>();
    /**
     * One-shot callbacks keyed by ad unit. Each is invoked on the next successful load, or gets
     * onTimedOut once it reports timed out, and is removed either way.
     */
    private Map<String, AdLoadCallback> loadListeners = new HashMap<>();

    /**
     * Values stored here are only read back through getKeyValue; nothing else in this class uses
     * them.
     */
    private Map<String, String> keyValues = new HashMap<>();

    /**
     * Last click time, keyed by the hash code of the clicked ad object. onAdClick fills it and
     * resetClickTimes empties it.
     */
    private Map<Integer, Long> clickTimes = new HashMap<>();

    /**
     * Order matters: run sorts this list in place by buffer priority when it holds more than four
     * ids.
     */
    private List<String> adUnitIds = new ArrayList<>();

    private RequestScheduler scheduler;

    private static NativeAdManager sInstance = null;

    /**
     * Counts initialize calls since the last success. It is reported with each init result and
     * reset to 0 on success.
     */
    private int initAttempts = 0;

    private NativeAdManager() {
    }

    /**
     * Creates the single instance on the first call; the broadcast receiver uses this to reach the
     * same manager.
     */
    public static NativeAdManager getInstance() {
        if (null == sInstance) {
            sInstance = new NativeAdManager();
        }

        return sInstance;
    }

    /**
     * Only the first call does anything, because context is set on that call and guards the whole
     * body. The Handler is built with no looper argument, so this must run on a thread that has a
     * looper, and queued requests later run on that thread.
     */
    public void init(Application application, AdConfigProvider adConfigProvider, List<String> adUnitIds, boolean isOtherProcess) {
        if (null == context) {
            context = application;

            this.adUnitIds = adUnitIds;
            configProvider = adConfigProvider;

            handler = new Handler();
            requestTask = new AdRequestTask();
            // Every process gets the scheduler: fetchAd, setAdUnitIds and the retries use it.
            scheduler = new DelayedRequestScheduler();

            // The SDK init and the broadcast receiver are set up only on this path.
            if (isOtherProcess) {
                SdkInitListener sdkInitListener = new SdkInitListener();
                sdkInitListener.initSdk();

                OtherProcessReceiver receiver = new OtherProcessReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.zalvilor.android.liteadsdk.otherprocess");
                context.registerReceiver(receiver, filter);
            }
        }
    }

    /**
     * Replaces the ad unit list and asks for a request pass in 5 seconds. The scheduler is set
     * only in init, so init must come first.
     */
    public void setAdUnitIds(List<String> adUnitIds) {
        this.adUnitIds = adUnitIds;
        scheduler.scheduleRetry(5 * 1000);
    }

    public AdConfigProvider getConfigProvider() {
        return configProvider;
    }

    /**
     * Preloads the pictures of a buffered ad, or requests an ad ahead of the queue when none is buffered.
     */
    public void preloadPictures(String adUnitId, u imageLoader, boolean preloadIcon, boolean preloadImage) {

        Logger.d(LOG_TAG, adUnitId + " is jumping the queue!");
        // clearAd is false, so a found ad stays in its buffer and can still be fetched later.
        AdFetchResult adFetchResult = fetchBufferedAd(adUnitId, false);
        if (null != adFetchResult.ad) {
            Object ad = adFetchResult.ad.getAd();
            List<Uri> uris = new ArrayList<>();

            // Only c_2 and d_2 ads yield URIs: e() for the icon and the first element of c() for
            // the image, each taken only when its flag is set. A k_2 ad adds nothing.
            if (ad instanceof com.google.android.gms.ads.formats.c_2) {
                com.google.android.gms.ads.formats.c_2 contentAd = (com.google.android.gms.ads.formats.c_2) ad;

                if (null != contentAd.e() && preloadIcon) {
                    uris.add(contentAd.e().getUri());
                }

                if (null != contentAd.c() && contentAd.c().size() > 0 && preloadImage) {
                    uris.add(((com.google.android.gms.ads.formats.a_2.a_3) contentAd.c().get(0)).getUri());
                }
            } else if (ad instanceof com.google.android.gms.ads.formats.d_2) {
                com.google.android.gms.ads.formats.d_2 contentAd = (com.google.android.gms.ads.formats.d_2) ad;

                if (null != contentAd.e() && preloadIcon) {
                    uris.add(contentAd.e().getUri());
                }

                if (null != contentAd.c() && contentAd.c().size() > 0 && preloadImage) {
                    uris.add(((com.google.android.gms.ads.formats.a_2.a_3) contentAd.c().get(0)).getUri());
                }
            } else if (ad instanceof k_2) {

            }

            // Each URI goes to the loader with a listener that only logs the outcome, so picture
            // results never change the buffer.
            for (Uri uri : uris) {
                imageLoader.a(uri)
                        .a(new PictureLoadListener(uri.toString()));
            }

            Logger.d(LOG_TAG, "Ad prepare picture loaded:\t" + adUnitId + ", " + uris.size());

        } else {
            // No buffered ad: without a network the request is put off by 3 minutes instead of
            // being queued.
            if (!hasNetworkConnection()) {
                Logger.d(LOG_TAG, "Ad prepare canceled:\tNo internet connection:\t" + scheduler);
                scheduler.scheduleRetry(3 * 60 * 1000);
                return;
            }

            if (null != requestTask) {
                // playTop true lets this request past the limit of 4 pending requests. It still
                // stops if the unit already has a pending load or 2 buffered ads.
                requestTask.enqueueAdRequest(adUnitId, true);
            }
        }

    }

    /**
     * Starts one native load and records it in pendingRequests under the ad unit id; the result
     * arrives later through NativeAdLoadListener.
     */
    private void requestAd(final Context context, final AdConfigProvider.AdRequestCallback callback, final String adUnitId) {
        try {
            // If the SDK config is not ready, the load is dropped and a fresh init is started,
            // whose success schedules a new pass in 5 seconds.
            if (!HkMobileAds.isInitConfigSuccess(context)) {
                Logger.i(LOG_TAG,"requestAdExit because Init not ready\t"+adUnitId);
                new SdkInitRetryListener().initSdk();
                return;
            }

            Logger.d(LOG_TAG, "requestAd started\t" + adUnitId);
            final HKNativeAd ad = HKNativeAd.newInstance(context, adUnitId);
            final NativeAdLoadListener listener = new NativeAdLoadListener(adUnitId, callback);
            ad.setNativeAdListener(listener);

            ad.loadAd(new HawkAdRequest());

            // The pending entry uses the three-argument CachedAd, valid for 3 minutes with
            // timeoutMs -1. The listener needs this entry to find the ad once it loads.
            pendingRequests.put(adUnitId, new CachedAd(ad, 3 * 60 * 1000, listener));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scans one unit's buffer oldest first and returns the first ad that is both within its
     * lifetime and loaded. An empty or missing buffer gives an AdFetchResult with a null ad and
     * -1.
     */
    private AdFetchResult fetchBufferedAd(String adUnitId, boolean clearAd) {
        synchronized (adBuffers) {
            AdFetchResult result = new AdFetchResult(null, -1);
            List<CachedAd> ads = adBuffers.get(adUnitId);
            if (null == ads || ads.size() <= 0) {
                return result;
            }

            for (Iterator<CachedAd> it = ads.iterator(); it.hasNext(); ) {
                CachedAd cachedAd = it.next();
                HKNativeAd haNativeAd = cachedAd.getAdIfValid();
                if (null != haNativeAd && haNativeAd.isLoaded()) {
                    // A loaded ad with no underlying object is expired rather than removed here,
                    // so the next removeExpiredAds drops it.
                    if (null == haNativeAd.getAd()) {

                        Logger.w(LOG_TAG, "Error:\tUnexpected null ad of " + adUnitId);

                        cachedAd.expire();

                        continue;
                    }

                    // Buffered entries are built from pending entries whose timeoutMs is -1, so
                    // this value is -1 for ads buffered through NativeAdLoadListener.
                    result = new AdFetchResult(haNativeAd, cachedAd.timeoutMs);
                    // With clearAd the ad leaves the buffer and is expired, so it is handed out
                    // only once.
                    if(clearAd){
                        it.remove();
                        cachedAd.expire();
                    }
                    break;
                }
            }

            return result;
        }
    }

    /**
     * Takes the oldest valid ad out of the buffer. Whether or not one was found, it asks for a
     * request pass in 5 seconds so the buffer refills.
     */
    public AdFetchResult fetchAd(String adUnitId) {
        AdFetchResult result = fetchBufferedAd(adUnitId, true);
        if (null != result.ad) {
            List<CachedAd> ads = adBuffers.get(adUnitId);
            Logger.i(LOG_TAG, "DisplayFetched Ad:\t" + adUnitId + "Buffer Size:\t" + ads.size());
            scheduler.scheduleRetry(5 * 1000);
        } else {
            Logger.i(LOG_TAG, "DisplayFetched Ad failed:\t" + adUnitId);
            scheduler.scheduleRetry(5 * 1000);
        }

        return result;

    }

    public void putKeyValue(String key, String value) {
        keyValues.put(key, value);
    }

    public void clearKeyValues() {
        keyValues.clear();
    }

    public String getKeyValue(String key) {
        return keyValues.get(key);
    }

    /**
     * Runs two sweeps under the adBuffers lock. Pending loads older than 3 minutes are removed and
     * cancelled, then buffered ads past their lifetime are dropped, along with any unit whose list
     * becomes empty.
     */
    private void removeExpiredAds() {
        synchronized (adBuffers) {
            Iterator<String> debugIdIterator = pendingRequests.keySet().iterator();
            while (debugIdIterator.hasNext()) {
                String adUnitId = debugIdIterator.next();
                CachedAd ad = pendingRequests.get(adUnitId);
                if (null == ad.getAdIfValid()) {
                    // The key is removed through the iterator before cancelLoad runs, because
                    // cancelLoad calls onNativeAdFailed, which also removes this key from
                    // pendingRequests.
                    debugIdIterator.remove();
                    ad.cancelLoad();
                }
            }

            Iterator<String> adIdIterator = adBuffers.keySet().iterator();
            while (adIdIterator.hasNext()) {
                String adUnitId = adIdIterator.next();
                List<CachedAd> ads = adBuffers.get(adUnitId);
                Iterator<CachedAd> adIterator = ads.iterator();
                while (adIterator.hasNext()) {
                    CachedAd ad = adIterator.next();
                    if (null == ad.getAdIfValid()) {
                        Logger.i(LOG_TAG, "TimeOutRemoved:\t" + ad.getRemainingMs());
                        adIterator.remove();
                    }
                }

                // An emptied list is dropped, so a unit with no ads has no entry at all.
                if (ads.size() == 0) {
                    adIdIterator.remove();
                } else {
                    adBuffers.put(adUnitId, ads);
                }
            }
        }
    }

    /**
     * Appends a loaded ad to its unit's buffer unless an ad of the same class with an equal key is
     * already there. It returns 10001 for a duplicate and -1 when the ad is added, and is called
     * only from moveCachedAdToBuffer while that method holds the adBuffers lock.
     */
    private int addAdToBuffer(String adUnitId, HKNativeAd ad, long timeoutMs) {
        List<CachedAd> buffer = adBuffers.get(adUnitId);
        if (null != buffer) {

            Object newAd = ad.getAd();
            boolean hasDuplicated = false;
            // Entries past their lifetime, with no ad object or of another class are skipped, so
            // an expired copy does not block a fresh one.
            for (CachedAd cachedAd : buffer) {
                HKNativeAd haNativeAd = cachedAd.getAdIfValid();
                if (null == haNativeAd) {
                    continue;
                }
                Object oldAd = haNativeAd.getAd();
                if (null == oldAd) {
                    continue;
                } else if (!oldAd.getClass().getName().equals(newAd.getClass().getName())) {
                    continue;
                }

                // Equality is judged by b() for c_2 and d_2 and by i() for k_2; the first match
                // ends the check.
                if (oldAd instanceof com.google.android.gms.ads.formats.c_2) {
                    com.google.android.gms.ads.formats.c_2 oldContentAd = (com.google.android.gms.ads.formats.c_2) oldAd;
                    com.google.android.gms.ads.formats.c_2 newContentAd = (com.google.android.gms.ads.formats.c_2) newAd;

                    if (oldContentAd.b().equals(newContentAd.b())) {
                        // Duplicated Ad
                        Logger.i(LOG_TAG, "Duplicated Ad:\t" + oldContentAd.b() + ", " + newContentAd.b() + ", " + oldContentAd.hashCode() + ", " + newContentAd.hashCode());

                        hasDuplicated = true;
                    }
                } else if (oldAd instanceof com.google.android.gms.ads.formats.d_2) {
                    com.google.android.gms.ads.formats.d_2 oldContentAd = (com.google.android.gms.ads.formats.d_2) oldAd;
                    com.google.android.gms.ads.formats.d_2 newContentAd = (com.google.android.gms.ads.formats.d_2) newAd;

                    if (oldContentAd.b().equals(newContentAd.b())) {
                        // Duplicated Ad
                        Logger.i(LOG_TAG, "Duplicated Ad:\t" + oldContentAd.b() + ", " + newContentAd.b() + ", " + oldContentAd.hashCode() + ", " + newContentAd.hashCode());

                        hasDuplicated = true;
                    }
                } else if (oldAd instanceof k_2) {
                    k_2 oldAdFB = (k_2) oldAd;
                    k_2 newAdFB = (k_2) newAd;

                    if (oldAdFB.i().equals(newAdFB.i())) {
                        // Duplicated Ad
                        Logger.i(LOG_TAG, "Duplicated Ad:\t" + oldAdFB.i() + ", " + newAdFB.i() + ", " + oldAdFB.hashCode() + ", " + newAdFB.hashCode());

                        hasDuplicated = true;
                    }
                }

                if (hasDuplicated) {
                    return 10001;
                }
            }

        } else {
            buffer = new ArrayList<>();
        }

        // The two-argument CachedAd sets the lifetime from the ad's class and throws
        // IllegalArgumentException for any other class.
        buffer.add(new CachedAd(ad, timeoutMs));
        adBuffers.put(adUnitId, buffer);

        Logger.i(LOG_TAG, "AddAdToBuffer:\t" + adUnitId + ", Buffer Sz:\t" + buffer.size());

        // Request again soon while the buffer is low, else check again when the first buffered ad expires
        if (buffer.size() < 2) {
            scheduler.scheduleRetry(5 * 1000);
        } else {
            requestTask.scheduleNextCheck();
        }

        return -1;
    }

    /**
     * Calls onTimedOut on each listener that reports it has timed out and removes it, so each
     * listener is told at most once.
     */
    private void removeTimedOutLoadListeners() {
        synchronized (adBuffers) {
            Iterator<String> adIdIterator = loadListeners.keySet().iterator();
            while (adIdIterator.hasNext()) {
                String adUnitId = adIdIterator.next();
                AdLoadCallback listener = loadListeners.get(adUnitId);
                if (listener.isTimedOut(adUnitId)) {
                    listener.onTimedOut(adUnitId);
                    Logger.i(LOG_TAG, "Ad Load Listener timeout and clearted:\t" + adUnitId);
                    adIdIterator.remove();
                }

            }
        }
    }

    /**
     * Besides clearing click times, this also prunes timed-out load listeners.
     */
    public void resetClickTimes() {
        clickTimes.clear();
        removeTimedOutLoadListeners();
    }

    /**
     * On API 23 and above, any connected network counts. Below that, only the Wi-Fi and mobile
     * network types are checked.
     */
    private boolean hasNetworkConnection() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            Network[] networks = cm.getAllNetworks();
            NetworkInfo networkInfo;
            for (int i = 0; i < networks.length; i++) {
                networkInfo = cm.getNetworkInfo(networks[i]);
                if (networkInfo != null && networkInfo.isConnected()) {
                    return true;
                }
            }
            return false;
        } else {
            Boolean wifiConnectivity = false;
            Boolean mobileConnectivity = false;

            NetworkInfo networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != networkInfo) {
                wifiConnectivity = networkInfo.isConnected();
            }

            networkInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (null != networkInfo) {
                mobileConnectivity = networkInfo.isConnected();
            }

            return wifiConnectivity || mobileConnectivity;
        }
    }

    /**
     * Wraps an ad with its own lifetime clock. getAdIfValid returns the ad only while its age
     * since createdAt is below validityMs, and expire makes it invalid at once by setting
     * createdAt to 0.
     */
    private static class CachedAd {
        HKNativeAd ad;
        private long createdAt;
        private HkNativeAdListener listener;
        public final long timeoutMs;
        private final long validityMs;

        public CachedAd(HKNativeAd ad, long timeoutMs) {
            this.ad = ad;
            this.timeoutMs = timeoutMs;

            // The buffered clock starts one minute in the past. A c_2 ad buffered at time T with
            // 60 minutes of validity stays valid until T plus 59 minutes, and a k_2 ad for 29
            // minutes.
            createdAt = System.currentTimeMillis() - 60 * 1000;

            if (ad.getAd() instanceof com.google.android.gms.ads.formats.c_2) {
                validityMs = 60 * 60 * 1000;
            } else if (ad.getAd() instanceof com.google.android.gms.ads.formats.d_2) {
                validityMs = 60 * 60 * 1000;
            } else if (ad.getAd() instanceof k_2) {
                validityMs = 30 * 60 * 1000;
            } else {
                throw new IllegalArgumentException("Wrong Ad type, it is " + ad.getAd().getClass().getName());
            }
        }

        /**
         * Pending-load form: validityMs is the given timeout (3 minutes from requestAd), timeoutMs
         * is -1, and the listener is kept so cancelLoad can report the failure.
         */
        public CachedAd(HKNativeAd ad, long timeoutMs, HkNativeAdListener listener) {
            this.ad = ad;
            createdAt = System.currentTimeMillis();
            this.validityMs = timeoutMs;
            this.listener = listener;
            this.timeoutMs = -1;
        }

        /**
         * Reports error 11 to the load listener, then detaches the listener so a late load result
         * for this ad is not delivered.
         */
        public void cancelLoad() {
            listener.onNativeAdFailed(11);
            ad.setNativeAdListener(null);
        }

        public void expire() {
            this.createdAt = 0;
        }

        public long getRemainingMs() {
            long remaining = validityMs - (System.currentTimeMillis() - createdAt);
            // Clamped at 0, so an expired entry gives 0 and never a negative value.
            return remaining >= 0 ? remaining : 0;
        }

        public HKNativeAd getAdIfValid() {
            return (System.currentTimeMillis() - createdAt) < validityMs ? ad : null;
        }
    }

    /**
     * Used when a request finds the SDK not ready. On success it also schedules a request pass in
     * 5 seconds.
     */
    private class SdkInitRetryListener extends SdkInitListener {
        @Override
        public void onInitSuccess() {
            Logger.d(LOG_TAG, "RequestHkSdkInitListener onInitSuccess");
            scheduler.scheduleRetry(5 * 1000);
        }
    }

    /**
     * Starts SDK initialisation and reports each result through configProvider.reportEvent; on
     * failure it picks the delay before the next retry.
     */
    private class SdkInitListener implements HkMobileAds.InitListener {

        private Set<Integer> retryDelayCodes = new HashSet<>();

        public SdkInitListener() {

            // Init failure codes that wait longer before the next attempt
            retryDelayCodes.add(4);
            retryDelayCodes.add(11);
            retryDelayCodes.add(12);
            retryDelayCodes.add(13);
            retryDelayCodes.add(14);
            retryDelayCodes.add(15);
            retryDelayCodes.add(16);
            retryDelayCodes.add(17);
            retryDelayCodes.add(18);
            retryDelayCodes.add(19);
            retryDelayCodes.add(20);
            retryDelayCodes.add(21);
            retryDelayCodes.add(22);
            retryDelayCodes.add(33);
            retryDelayCodes.add(34);
        }

        /**
         * initAttempts is incremented only if initialize returns without throwing.
         */
        public void initSdk() {
            try {
                if (Logger.DEBUG) HkMobileAds.openLog();

                HkMobileAds.initialize(context, this, "YOUR_HAWK_APP_ID",
                        new String[]{"YOUR_PLACEMENT_ID_1", "YOUR_PLACEMENT_ID_2", "YOUR_PLACEMENT_ID_3", "YOUR_PLACEMENT_ID_4"});

                initAttempts++;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onInitSuccess() {
            Logger.d(LOG_TAG, "init success");

            Map<String, String> stat = new HashMap<>();
            stat.put("success", "1");
            stat.put("count", ""+initAttempts);
            configProvider.reportEvent("ad_sdk_init", stat);

            initAttempts = 0;
        }

        @Override
        public void onInitFail(int errorCode) {
            Map<String, String> stat = new HashMap<>();
            stat.put("success", ""+errorCode);
            stat.put("count", ""+initAttempts);
            configProvider.reportEvent("ad_sdk_init", stat);

            // Code 1 schedules no retry. Codes in retryDelayCodes wait 15 minutes and all others
            // wait 1 minute, so error 12 retries after 900000 ms and error 5 after 60000 ms.
            if (1 != errorCode) {
                long waitingInterval = retryDelayCodes.contains(errorCode) ? 15 * 60 * 1000 : 60 * 1000;
                Logger.i(LOG_TAG, "InitFailed:\t" + errorCode);
                try {
                    scheduler.scheduleRetry(waitingInterval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The Runnable for one request pass over all ad units, and also the comparator that orders the
     * units by how much each already holds.
     */
    private class AdRequestTask implements RequestRunnable, Comparator<String> {

        @Override
        public void run() {
            // Without a network the pass is put off by 3 minutes. In the background it is dropped
            // with nothing rescheduled, so a later trigger must start it again.
            if (!hasNetworkConnection()) {
                Logger.d(LOG_TAG, "Ad Reqeust canceled:\tNo internet connection");
                scheduler.scheduleRetry(3 * 60 * 1000);
                return;
            } else if (scheduler.isInBackground()) {
                Logger.d(LOG_TAG, "Ad Reqeust canceled:\tBackground");
                return;
            }

            Logger.d(LOG_TAG, "CheckAdTask:\t" + adUnitIds.size());

            synchronized (adBuffers) {
                // With more than four units, sorting puts the emptiest first, so they take the 4
                // pending slots that enqueueAdRequest allows.
                if (adUnitIds.size() > 4) {
                    Collections.sort(adUnitIds, this);
                }
            }

            Iterator<String> adIds = adUnitIds.iterator();
            while (adIds.hasNext()) {
                String adUnitId = adIds.next();
                enqueueAdRequest(adUnitId, false);
            }
        }

        /**
         * Posts the decision to the handler thread. Under the lock, stale entries are purged
         * first, so expired pending loads neither count toward the limit of 4 nor block a new
         * request for the same unit.
         */
        void enqueueAdRequest(final String adUnitId, final boolean playTop) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (adBuffers) {
                        removeExpiredAds();

                        if (!playTop && pendingRequests.size() >= 4) {
                            Logger.d(LOG_TAG, "requestAdExit because request queue is full:\t" + adUnitId + ", " + pendingRequests.size());
                            return;
                        }

                        if (pendingRequests.containsKey(adUnitId)) {
                            Logger.d(LOG_TAG, "requestAdExit because request already in queue\t" + adUnitId);
                            return;
                        }

                        List<CachedAd> ads = adBuffers.get(adUnitId);
                        // A unit with 2 or more buffered ads is skipped; otherwise a load starts.
                        if (null != ads && ads.size() >= 2) {
                            Logger.d(LOG_TAG, "requestAdExit because adqueue is ready\t" + adUnitId);
                        } else {
                            requestAd(context, configProvider.getAdRequestCallback(adUnitId), adUnitId);
                            return;
                        }
                    }
                }
            });
        }

        /**
         * Finds the shortest remaining lifetime across all buffered ads and schedules the next
         * check 5 seconds after it. It returns false and schedules nothing when no ad is buffered.
         * For ads with 120000 and 40000 ms left, the check is set for 45000 ms.
         */
        public boolean scheduleNextCheck() {
            long minRemaining = -1;

            Iterator<String> adIdIterator = adBuffers.keySet().iterator();
            while (adIdIterator.hasNext()) {
                String adUnitId = adIdIterator.next();
                List<CachedAd> ads = adBuffers.get(adUnitId);
                for (CachedAd cachedAd : ads) {
                    long remaining = cachedAd.getRemainingMs();
                    // -1 works as the unset marker because getRemainingMs never returns a negative
                    // value.
                    if (-1 == minRemaining) {
                        minRemaining = remaining;
                        continue;
                    }

                    if (remaining < minRemaining) {
                        minRemaining = remaining;
                    }
                }
            }

            boolean hasMore = false;
            if (minRemaining > -1) {
                scheduler.scheduleNextCheck(minRemaining + 5 * 1000);
                hasMore = true;
            }

            return hasMore;
        }

        /**
         * Compare the priority of two queues
         */
        @Override
        public int compare(String queue1, String queue2) {
            int q1Priority = getQueuePriority(queue1);
            int q2Priority = getQueuePriority(queue2);

            return q1Priority - q2Priority;
        }

        public int compareQueuePriority(String queue1, String queue2) {
            return compare(queue1, queue2);
        }

        /**
         * No buffer gives 0, n buffered ads give n times 100 plus 1, and a pending load adds 10. A
         * unit with nothing buffered but a pending load scores 10, so it sorts before a unit
         * holding 1 ad, which scores 101.
         */
        private int getQueuePriority(String adQueueId) {
            List<CachedAd> ads = adBuffers.get(adQueueId);
            int priority = null == ads ? 0 : ads.size() * 100 + 1;

            if (null != pendingRequests.get(adQueueId)) {
                priority += 10;
            }

            return priority;
        }

    }

    /**
     * a() logs a loaded picture and b() a failed one for the URI given at construction.
     */
    private class PictureLoadListener implements com.c.a.e_2 {

        final String adUrl;

        public PictureLoadListener(String adUrl) {
            this.adUrl = adUrl;
        }

        @Override
        public void a() {
            Logger.i(LOG_TAG, "Picture Prepare Loaded:\t" + adUrl);
        }

        @Override
        public void b() {
            Logger.i(LOG_TAG, "Picture Prepare Failed:\t" + adUrl);
        }
    }

    /**
     * Handles the other-process broadcast by calling preloadPictures with a null loader and both
     * flags false. With both flags false no URI is collected, so the loader is never used, and the
     * call in effect only queues a request when nothing is buffered.
     */
    private class OtherProcessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if ("com.zalvilor.android.liteadsdk.otherprocess".equals(action)) {
                String adUnitId = intent.getStringExtra("AD_ID_OTHER_PROCESS");
                getInstance().preloadPictures(adUnitId, null, false, false);
            } else {
                Logger.w(LOG_TAG, "Unexpected action:\t" + action);
            }
        }
    }

    /**
     * Timing hook the manager calls with delays in milliseconds. scheduleRetry follows loads,
     * fetches, failures and init results, scheduleNextCheck follows a full buffer, and
     * isInBackground decides whether a pass is skipped.
     */
    public interface RequestScheduler {
        void scheduleRetry(long millis);

        void scheduleNextCheck(long millis);

        boolean isInBackground();
    }

    public interface RequestRunnable extends Runnable {

    }

    /**
     * Callback kept in loadListeners. isTimedOut is asked before each delivery and during pruning.
     */
    public interface AdLoadCallback {
        boolean isTimedOut(String adUnitId);

        void onAdLoaded(String adUnitId);

        void onTimedOut(String adUnitId);
    }

    /**
     * One listener per load, bound to its ad unit and request callback. It moves the loaded ad
     * from pendingRequests into the buffer and picks retry delays from the outcome.
     */
    private class NativeAdLoadListener implements HkNativeAdListener {
        String adUnitId;

        AdConfigProvider.AdRequestCallback callback;

        /**
         * Hash code of the loaded ad object, set only when a load reaches the buffer step.
         * onAdClick uses it as the key in clickTimes.
         */
        Integer clickKey;

        public NativeAdLoadListener(String adUnitId, AdConfigProvider.AdRequestCallback callback) {
            this.adUnitId = adUnitId;
            this.callback = callback;
            clickKey = null;
        }

        @Override
        public void onNativeAdLoaded(Object o) {
            int errorCode = moveCachedAdToBuffer(adUnitId);
            if (-1 == errorCode) {
                // succcess.
                List<CachedAd> ads = adBuffers.get(adUnitId);
                Logger.i(LOG_TAG, "AdLoadedSuccess:\t" + adUnitId + "\tBuffer Size:\t" + ads.size());

                if (null != callback) {
                    callback.onAdLoaded(errorCode);
                }

                // A waiting load listener is called once, and only if it has not timed out; it is
                // removed either way.
                synchronized (adBuffers) {
                    AdLoadCallback adLoadCallback = loadListeners.get(adUnitId);
                    if (null != adLoadCallback) {
                        if (adLoadCallback.isTimedOut(adUnitId)) {
                            Logger.i(LOG_TAG, "Ad load listener timeout:\t" + adUnitId);
                        } else {
                            Logger.i(LOG_TAG, "Ad load listener invoked:\t" + adUnitId);
                            adLoadCallback.onAdLoaded(adUnitId);
                        }

                        loadListeners.remove(adUnitId);
                    }
                }
            } else if (10001 == errorCode) {
                Logger.i(LOG_TAG, "AdLoadedSuccess but duplicated:\t" + adUnitId);
                scheduler.scheduleRetry(10 * 60 * 1000);
                if (null != callback) {
                    callback.onAdLoaded(errorCode);
                }
            } else {
                // fail, error handling.
                Logger.i(LOG_TAG, "AdLoadedFailed:\t" + adUnitId + ", " + errorCode);
                scheduler.scheduleRetry(30 * 1000);
                if (null != callback) {
                    callback.onNativeAdFailed(errorCode);
                }
            }

            removeTimedOutLoadListeners();
        }

        /**
         * Takes the pending entry for this unit out and buffers its ad. It returns 10002 when
         * there is no pending entry (for example after removeExpiredAds cancelled it), 10000 when
         * the loaded ad has no object, and otherwise the result of addAdToBuffer.
         */
        private int moveCachedAdToBuffer(String adUnitId) {
            int errorCode = 10000;
            synchronized (adBuffers) {
                CachedAd ad = pendingRequests.get(adUnitId);
                if (null != ad) {
                    pendingRequests.remove(adUnitId);
                    if (null != ad.ad.getAd()) {
                        clickKey = ad.ad.getAd().hashCode();
                        errorCode = addAdToBuffer(adUnitId, ad.ad, ad.timeoutMs);
                    }
                } else {
                    errorCode = 10002;
                }
            }

            return errorCode;
        }

        @Override
        public void onNativeAdFailed(int error) {
            synchronized (pendingRequests) {
                pendingRequests.remove(adUnitId);
            }

            // 11 comes from a timed-out request cancelled while expired ads are removed
            int errorCodeApi = error;
            // Error 11 is reported as 10 and skips removeExpiredAds, because this call came from
            // inside that method's loop over pendingRequests.
            if (11 == error) {
                errorCodeApi = 10;
            } else {
                removeExpiredAds();
            }

            List<CachedAd> ads = adBuffers.get(adUnitId);
            int availSize = null != ads ? ads.size() : 0;
            // Retry delay depends on the error code and on how many ads are still buffered
            switch (errorCodeApi) {
                case 0: {
                    scheduler.scheduleRetry(30 * 1000);
                }
                break;
                // For codes 2 and 4 an empty buffer retries in 3 minutes, and for code 3 in 1
                // minute; any buffered ad stretches the wait to 10 minutes.
                case 2:
                    if (availSize == 0) {
                        scheduler.scheduleRetry(3 * 60 * 1000);
                    } else {
                        scheduler.scheduleRetry(10 * 60 * 1000);
                    }
                    break;
                case 3: {
                    if (availSize == 0) {
                        scheduler.scheduleRetry(1 * 60 * 1000);
                    } else {
                        scheduler.scheduleRetry(10 * 60 * 1000);
                    }
                }
                break;
                case 4: {
                    if (availSize == 0) {
                        scheduler.scheduleRetry(3 * 60 * 1000);
                    } else {
                        scheduler.scheduleRetry(10 * 60 * 1000);
                    }
                }
                break;
                // A cancelled load (11 mapped to 10) lands here. With 1 ad buffered it retries in
                // 1 minute, and with 2 buffered in 10 minutes.
                default: {
                    if (availSize < 2) {
                        scheduler.scheduleRetry(1 * 60 * 1000);
                    } else {
                        scheduler.scheduleRetry(10 * 60 * 1000);
                    }
                }

            }

            Logger.i(LOG_TAG, "AdLoadedFailed:\t" + adUnitId + ", " + errorCodeApi);

            if (null != callback) {
                callback.onNativeAdFailed(errorCodeApi);
            }

            removeTimedOutLoadListeners();
        }

        @Override
        public void onAdClick() {
            // A click with no clickKey means no load reached the buffer step for this listener. It
            // is logged, and the callback still runs.
            if (null != clickKey) {
                clickTimes.put(clickKey, System.currentTimeMillis());
            } else {
                Logger.w(LOG_TAG, "Error no success invoke but clicked?\t" + adUnitId);
            }

            if (null != callback) {
                callback.onAdClick();
            }
        }
    }
}
