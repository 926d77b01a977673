/*
 * Reacts to package install and uninstall broadcasts by passing the affected package name to
 * AppStateManager and, for installs, to InstallTracker along with whether the install replaced an
 * existing version. register() creates the receiver kept in the static instance field and
 * subscribes it at the highest priority; unregister() detaches that same instance and clears the
 * field. The work for each broadcast is posted to the main thread instead of being done inside
 * onReceive.
 */
package com.ralsadex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import com.ralsadex.security.InstallMonitor.InstallTracker;
import com.ralsadex.security.ui.AppStateManager;

import com.ralsadex.security.utils.LogUtils.Logger;

public class AppStateReceiver extends BroadcastReceiver {

    private AppStateManager stateManager;
    public static AppStateReceiver instance;

    private static final String TAG = AppStateReceiver.class.getName();

    @Override
    public void onReceive(final Context context, final Intent intent) {
        // The handler runs this later on the main looper; intent and context are final so the
        // posted code can still read them.
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                stateManager = AppStateManager.getInstance();
                String action = intent.getAction();
                Logger.debug(TAG, "receive AppStateReceiver Request:" + action);
                if (Intent.ACTION_PACKAGE_ADDED.equalsIgnoreCase(action)) {
                    Logger.info(TAG, "ACTION_PACKAGE_ADDED");
                    // The data string has the form "package:<name>", so splitting on ":" and
                    // taking index 1 yields the name, e.g. "package:com.example.app" gives
                    // "com.example.app".
                    String pkg = intent.getDataString().split(":")[1];
                    Logger.debug(TAG, "install:" + pkg + " app.");
                    stateManager.onPackageAdded(pkg);
                    // EXTRA_REPLACING is true when an app that was already installed was updated;
                    // it defaults to false for a fresh install.
                    boolean isPackageUpdate = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
                    Logger.debug(TAG, "isPackageUpdate==:" + isPackageUpdate);
                    if (isPackageUpdate) {
                        Logger.debug(TAG, "==This app is from updated:");
                        InstallTracker.track(pkg, true);
                    } else {
                        Logger.debug(TAG, "==This app is new App:");
                        InstallTracker.track(pkg, false);
                    }
                } else if (Intent.ACTION_PACKAGE_REMOVED.equalsIgnoreCase(action)) {
                    Logger.info(TAG, "ACTION_PACKAGE_REMOVED!");
                    String pkg = intent.getDataString().split(":")[1];
                    Logger.debug(TAG, "uninstall:" + pkg + " app.");
                    stateManager.onPackageRemoved(pkg);
                }
            }
        };
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnable);
    }


    public static void register(Context context) {
        instance = new AppStateReceiver();

        IntentFilter filter = new IntentFilter();
        // Package broadcasts carry a package: URI, so without the data scheme below this filter
        // would match none of them.
        filter.setPriority(Integer.MAX_VALUE);
        filter.addDataScheme("package");
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        context.registerReceiver(instance, filter);
    }

    public static void unregister(Context context) {
        // unregisterReceiver throws if the receiver is not registered with this context; the
        // exception is only printed and instance stays set.
        try {
            if(instance != null) {
                context.unregisterReceiver(instance);
                instance= null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
