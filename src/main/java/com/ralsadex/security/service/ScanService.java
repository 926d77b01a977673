/*
 * Android service that owns the VirusEngine and exposes scan control to clients through an AIDL
 * binder. It forwards every engine and deep-scan event to one registered ScanCallback. onCreate
 * builds the engine with this service as its init listener and applies an EngineConfig. It also
 * starts BoostService and brings up receivers, the scan-state and browser managers, and an alarm.
 * onDestroy stops those managers and unregisters the app-state receiver, while start commands are
 * passed to IntentActionHandler. Engine init can finish before a client registers, so
 * callbackPending records the missed event for registerCallback to replay.
 */
package com.ralsadex.security.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zalvilor.booster.service.BoostService;
import com.ralsadex.security.aidl.IScanService.ScanServiceStub;
import com.ralsadex.security.aidl.ScanCallback;
import com.ralsadex.security.broadcast.HomePressReceiver;
import com.ralsadex.security.broadcast.RecentAppsReceiver;
import com.ralsadex.security.broadcast.ScreenStatusReceiver;
import com.ralsadex.security.broadcast.UserPresentReceiver;
import com.ralsadex.security.virusupdate.VirusDbAutoUpdateReceiver;
import com.ralsadex.security.receiver.AppStateReceiver;
import com.ralsadex.security.utils.AlarmScheduler;
import com.ralsadex.security.utils.ScanStateManager;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.browser.BrowserScanManager;
import com.ralsadex.security.virusengine.config.EngineConfig;
import com.ralsadex.security.virusengine.deepscan.DeepScanListener;
import com.ralsadex.security.virusengine.entry.BugInfo;
import com.ralsadex.security.virusengine.entry.MemoryScanInfo;
import com.ralsadex.security.virusengine.entry.PrivacyInfo;
import com.ralsadex.security.virusengine.entry.ScanInfo;
import com.ralsadex.security.virusengine.listener.EngineInitListener;
import com.ralsadex.security.virusengine.listener.ScanEventListener;

import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.ReceiverRegistry;

public class ScanService extends Service implements EngineInitListener,
        ScanEventListener, DeepScanListener {
    private static final String TAG = ScanService.class.getName();

    /**
     * Assigned in onCreate, which Android runs before onBind, so the binder methods below can use
     * it without a check.
     */
    private VirusEngine engine;
    /**
     * Holds a single client; a later registerCallback replaces the earlier one, and nothing here
     * ever clears it.
     */
    private ScanCallback scanCallback;
    /**
     * Set when onEngineInitSuccess ran with no callback registered. It is cleared only after
     * onInitSuccess is delivered without throwing.
     */
    private boolean callbackPending;

    /**
     * Control calls go straight to the engine. Quick and deep scans pass this service as the
     * listener, so their progress returns through the methods below.
     */
    private final ScanServiceStub binder = new ScanServiceStub() {

        @Override
        public void stopScan() throws RemoteException {
            engine.stopScan();
        }

        @Override
        public void resumeScan() throws RemoteException {
            engine.resumeScan();
        }

        @Override
        public void pauseScan() throws RemoteException {
            engine.pauseScan();
        }

        @Override
        public void cancelQuickVirusScan() throws RemoteException {
            Logger.debug(TAG, "cancelQuickVirusScan...");
            engine.cancelQuickScan();
        }

        @Override
        public void startQuickVirusScan() throws RemoteException {
            Logger.debug(TAG, "startQuickVirusScan...");
            engine.startQuickScan(ScanService.this);
        }

        @Override
        public void reportScanning() throws RemoteException {
            Logger.debug(TAG, "Scanning...");
        }

        @Override
        public void registerCallback(ScanCallback callback) throws RemoteException {
            Logger.debug(TAG, "registerCallback... callback = " + callback);
            scanCallback = callback;

            // 如果引擎初始化在UI 注册ScanCallback之前，则在注册好ScanCallback之后调用回调
            if (callbackPending) {
                // Replays init success to the new callback. That call resets callbackPending once
                // delivery succeeds.
                onEngineInitSuccess();
            }
        }

        @Override
        public void cancelFakeScan() throws RemoteException {
            engine.cancelFakeScan();
        }

        @Override
        public void release() throws RemoteException {

        }

        @Override
        public void cancelDeepScan(String path) throws RemoteException {

        }

        @Override
        public void startDeepScan(String path) throws RemoteException {
            // The path argument is not forwarded; the engine call takes only the listener.
            engine.startDeepScan(ScanService.this);
        }

        @Override
        public void startFakeScan(long duration) throws RemoteException {
            engine.startFakeScan(duration);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        Logger.info(TAG, "onBind() called");
        return binder;
    }

    @Override
    public void onCreate() {
        Logger.info(TAG, "invoke");
        super.onCreate();
        Logger.warn(TAG, "ScanService.onCreate");

        // Passing this service as EngineInitListener makes onEngineInitSuccess below the init
        // notification that registerCallback may later replay.
        engine = VirusEngine.getInstance(getApplicationContext(), ScanService.this);
        engine.setConfig(new EngineConfig(getApplicationContext()));

        // A failure to start BoostService is swallowed, so receiver, manager and alarm setup still
        // runs.
        try {
            startService(new Intent(this, BoostService.class));
        } catch (Exception e) {
        }
        ReceiverRegistry.reset();

        new VirusDbAutoUpdateReceiver();
        new ScreenStatusReceiver();
        new HomePressReceiver();
        new UserPresentReceiver();
        new RecentAppsReceiver();
        ServiceInitializer.init(this);
        AppStateReceiver.register(this);

        // ScanStateManager is initialised with this service before start is called on it.
        ScanStateManager.getInstance().init(this);

        ScanStateManager.getInstance().start();
        BrowserScanManager.getInstance().start();

        AlarmScheduler.startAlarm(this);
        Log.d("WIFI_EVENT", "TimeUtils.startAlarm");

    }

    @Override
    public void onDestroy() {
        Logger.error(TAG, "onDestroy...");
        // Stops the two managers started in onCreate and unregisters the app-state receiver before
        // the superclass teardown.
        ScanStateManager.getInstance().stop();
        BrowserScanManager.getInstance().stop();

        AppStateReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any exception from intent routing is logged and dropped, so a malformed intent cannot
        // crash the service. The return value is always the Service default, whatever the intent
        // held.
        try {
            IntentActionHandler.handleIntent(this, intent);
        } catch (Exception e) {
            Logger.debug(TAG, "onStartCommand...Exception");
            e.printStackTrace();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onEngineInitSuccess() {
        Logger.debug(TAG, "onInitiaSuccess...");
        try {
            // With no client yet, the event is remembered instead of lost. If the remote call
            // throws, the flag is left unchanged, so a pending init stays pending.
            if (scanCallback != null) {
                scanCallback.onInitSuccess();
                callbackPending = false;
            } else {
                Logger.error(TAG, "scanCallback is null");
                callbackPending = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFileScanStart(int total) {
        Logger.debug(TAG, "onFileScanStart:" + total);
        // Every forwarder below uses the same pattern: check for null, then swallow any exception.
        // Events arriving before registration are dropped, not queued, and a dead client's
        // RemoteException cannot reach the engine.
        try {
            if (scanCallback != null)
                scanCallback.onFileScanStart(total);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScanCancel(boolean flag) {
        Logger.debug(TAG, "onScanCancel...");
        try {
            // The flag is passed through unchanged; this service never reads it.
            if (scanCallback != null)
                scanCallback.onScanCancel(flag);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFakeScanCancel() {
        Logger.debug(TAG, "onFakeScanCancel...");
        try {
            if (scanCallback != null)
                scanCallback.onFakeScanCancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPrivacyInfo(PrivacyInfo privacyInfo) {
        try {
            // Result objects are handed to the client as the engine produced them, with no
            // filtering here.
            if (scanCallback != null)
                scanCallback.onPrivacyInfo(privacyInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMemoryScanInfo(MemoryScanInfo memoryScanInfo) {
        try {
            if (scanCallback != null)
                scanCallback.onMemoryScanInfo(memoryScanInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onBugInfo(BugInfo bugInfo) {
        try {
            if (scanCallback != null)
                scanCallback.onBugInfo(bugInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onScanFinish(boolean connected) {
        // The connected flag is only logged and forwarded, never acted on here.
        Logger.debug(TAG, "onScanFinish... isConnected " + connected);
        try {
            if (scanCallback != null)
                scanCallback.onScanFinish(connected);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFakeScanFinish() {
        Logger.debug(TAG, "onFakeScanFinish...");
        try {
            if (scanCallback != null)
                scanCallback.onFakeScanFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onScanOneComplete(int current, ScanInfo info) {
        // Current is the engine's running count, passed on with the ScanInfo for that item.
        Logger.debug(TAG, "onScanOneComplete-current:" + current + "ScanInfo:" + info);
        try {
            if (scanCallback != null)
                scanCallback.onScanOneComplete(current, info);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFakeProgress(float progress) {
        // The fake-scan progress value is forwarded exactly as the engine reports it, with no
        // scaling.
        Logger.debug(TAG, "onFakeProgress... numeric=" + progress);
        try {
            if (scanCallback != null)
                scanCallback.onFakeProgress(progress);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepScanStart() {
        // Deep-scan events reach this method because startDeepScan in the binder registers this
        // service as the DeepScanListener.
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanStart();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepScanPath(String path) {
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanPath(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepScanOneComplete(String path, ScanInfo info) {
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanOneComplete(path, info);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepScanPathFinish(String path) {
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanPathFinish(path);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDeepScanSize(long size) {
        // The size is forwarded as reported, without conversion.
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeepScanFinish() {
        // Last deep-scan event. No engine state is released here, so a later startDeepScan reuses
        // the same engine.
        try {
            if (scanCallback != null)
                scanCallback.onDeepScanFinish();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
