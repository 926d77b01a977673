/*
 * Dispatches taps on the app's notifications, where each broadcast carries a numeric
 * notification_type that decides which screen, service or app to open. The work is posted to the
 * main thread. There the type is first logged as an analytics event and marked as handled in the
 * persisted notification_id_pkg list, and then a switch routes it. Most branches reuse the
 * incoming intent by re-targeting it with setClass, so its extras, including notification_type,
 * reach the started activity or service. Some branches also cancel a specific notification or
 * refresh the ongoing one through clearNotification, while launchMainApp and launchAppByPackage
 * start apps through their launcher activity.
 */
package com.ralsadex.security.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.os.UserHandle;
import android.text.TextUtils;

import com.ralsadex.security.InstallMonitor;
import com.ralsadex.security.MainActivity;
import com.ralsadex.security.MyApplication;
import com.ralsadex.security.activity.MainScanResultAcitivity;
import com.ralsadex.security.activity.VirusSettingActivity;
import com.ralsadex.security.service.ScanService;
import com.ralsadex.security.utils.AppIconLoader;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.RiskStateHolder;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.notification.NotificationUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralsadex.security.utils.LogUtils.Logger;
import notification.NotificationHelper;

public class NotificationClickReceiver extends BroadcastReceiver {
    public static final String TAG = NotificationClickReceiver.class.getName();
    /**
     * Package of the store app; case 1006 opens the store page in it only when it is installed.
     */
    private final String marketPackage = "com.android.vending";

    @Override
    public void onReceive(final Context context, final Intent intent) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // 0 is the default when the extra is absent; no case matches it, so such a
                // broadcast only gets the logging and bookkeeping below.
                int noti_click_type = intent.getIntExtra("notification_type", 0);

                Map<String, String> report = new HashMap<>();
                report.put(EventTracker.PARAM_NOTIFICATION_TYPE, "" + noti_click_type);
                EventTracker.logEvent(EventTracker.EVENT_NOTIFICATION_CLICK, report);

                // Read from the same name and key that saveObject writes below; null means nothing
                // was saved yet, and the marking step is skipped.
                ArrayList<String> notifyIdPkgMap = (ArrayList<String>) SharedPrefsUtil.loadObject(MyApplication.context, "notification_id_pkg", "notification_id_pkg");
                if (notifyIdPkgMap != null) {
                    for (int i = 0; i < notifyIdPkgMap.size(); i++) {
                        // Matching is by substring: for type 1004, any entry whose text contains
                        // "1004" is overwritten with "1004_", so every matching entry is marked,
                        // not only the first.
                        if (notifyIdPkgMap.get(i).contains(noti_click_type + "")) {
                            Logger.debug("NotificationClickReceiver", noti_click_type + "");
                            notifyIdPkgMap.set(i, noti_click_type + "_");
                        }
                    }
                    // The whole list is written back, even if no entry changed.
                    SharedPrefsUtil.saveObject(MyApplication.context, "notification_id_pkg", "notification_id_pkg", notifyIdPkgMap);
                }

                Logger.info(TAG, "===click.type==" + noti_click_type);
                switch (noti_click_type) {
                    case 1000:
                    case 1001:
                    case 1010:
                    case 1011:
                        // NEW_TASK is needed because a receiver's context is not an activity;
                        // setFlags here replaces any flags the broadcast intent already had,
                        // unlike the addFlags used in other cases.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        // Cases 1031 to 1033 set the same extra value, so both groups reach
                        // MainActivity with identical routing data.
                        intent.putExtra("from_notification_to", "from_notification_to_scan_result");
                        context.startActivity(intent);
                        clearNotification();
                        break;
                    case 1003:
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // The intent, with its extras, is handed to ScanService as a service
                        // start; case 1007 does the same.
                        intent.setClass(MyApplication.context, ScanService.class);
                        context.startService(intent);
                        break;
                    case 1004:
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainScanResultAcitivity.class);
                        // Unlike the MainActivity cases, this opens the result screen directly and
                        // marks its entry state as coming from a notification.
                        intent.putExtra(RiskStateHolder.EXTRA_STATE, RiskStateHolder.STATE_FROM_NOTIFICATION);
                        context.startActivity(intent);
                        break;
                    case 1005:
                        // Cancels notification 1101 before opening the app; case 1050 does the
                        // same for 1100.
                        NotificationHelper.cancelNotification(1101);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        context.startActivity(intent);
                        break;
                    case 1006:
                        Logger.debug("STARTUPDATEVIRUS", "TSECURITY_NEW_VERSION" + intent.getBooleanExtra("startUpdateVirus", false));
                        boolean isGPInstalled = AppIconLoader.isAppInstalled(MyApplication.context, marketPackage);
                        Logger.debug("STARTUPDATEVIRUS", "isGPInstalled" + isGPInstalled);
                        try {
                            // With the store installed, setPackage pins the view intent to it;
                            // otherwise the https link goes to whatever app resolves it, such as a
                            // browser.
                            if (isGPInstalled) {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalvilor.security"));
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mIntent.setPackage(marketPackage);
                                context.startActivity(mIntent);
                            } else {
                                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.zalvilor.security"));
                                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(mIntent);
                            }
                        } catch (Exception e) {
                            Logger.debug("STARTUPDATEVIRUS", "Exception==" + e.toString());
                            e.printStackTrace();
                        }
                        break;
                    case 1007:
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        intent.setClass(MyApplication.context, ScanService.class);
                        context.startService(intent);
                        break;
                    case 1008:
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        context.startActivity(intent);
                        break;
                    case 1012:
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, VirusSettingActivity.class);
                        // The extra is passed through a Bundle and merged into the intent's
                        // existing extras.
                        Bundle bundle = new Bundle();
                        bundle.putString("enter_from", "enter_from_notification");
                        intent.putExtras(bundle);
                        context.startActivity(intent);
                        break;
                    case 1020:
                        // launchMainApp builds a fresh launcher intent instead of forwarding this
                        // one, so the broadcast's extras are not passed on.
                        launchMainApp(context);
                        clearNotification();
                        break;

                    case 1030:
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        context.startActivity(intent);
                        break;

                    case 1031:
                    case 1032:
                    case 1033:
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        intent.putExtra("from_notification_to", "from_notification_to_scan_result");
                        context.startActivity(intent);
                        clearNotification();
                        break;

                    case 1040:
                        // While a scan is running, the app is brought up through its launcher
                        // activity; otherwise the broadcast intent opens MainActivity with its
                        // extras.
                        if (SharedPrefsUtil.getInstance().isSecurityInScanningState()) {
                            launchMainApp(context);
                        } else {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(MyApplication.context, MainActivity.class);
                            context.startActivity(intent);
                        }
                        break;

                    case 1050:
                        NotificationHelper.cancelNotification(1100);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setClass(MyApplication.context, MainActivity.class);
                        context.startActivity(intent);
                        break;

                    // A case label must be a compile-time constant, so this value differs from
                    // every other label above; the app to open comes from an extra, and a null or
                    // empty name is ignored.
                    case InstallMonitor.InstallTracker.INSTALL_NOTIFY_ID:
                        String packagenameStr = intent.getStringExtra("notification_install_safe_apk_packagename");
                        if (!TextUtils.isEmpty(packagenameStr)) {
                            launchAppByPackage(context, packagenameStr);
                        }
                        break;
                }
            }
        };
        Handler handler = new Handler(context.getMainLooper());
        handler.post(runnable);
    }

    /**
     * Acts only when the permanent notification is on: it records 9991 as the source of the
     * ongoing notification and asks NotificationUtil to redraw it; otherwise nothing changes.
     */
    private void clearNotification() {
        boolean isPermanentShown = SharedPrefsUtil.getInstance().isPermanentNotifyShown();
        if (isPermanentShown) {
            SharedPrefsUtil.getInstance().setCurrentOngoingNotifyFrom(9991);
            NotificationUtil.refreshNotificationState();
        }
    }

    private void launchMainApp(Context context) {
        try {
            // Looks up this app's own package, so the lookup normally succeeds; its package name
            // feeds the launcher query below.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            if (packageInfo != null) {
                PackageManager packageManager = context.getPackageManager();

                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(packageInfo.packageName);

                List<ResolveInfo> resolveInfoList = packageManager
                        .queryIntentActivities(resolveIntent, 0);

                // Takes the first launcher activity found; on an empty list next() throws, and the
                // final catch swallows it, so nothing starts.
                ResolveInfo resolveInfo = resolveInfoList.iterator().next();
                if (resolveInfo != null) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    String className = resolveInfo.activityInfo.name;

                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_LAUNCHER);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    ComponentName cn = new ComponentName(packageName, className);
                    intent.setComponent(cn);
                    if (Build.VERSION.SDK_INT < 17) {
                        context.startActivity(intent);
                    } else {
                        // On API 17 and above, a "profile" user extra other than the caller's own
                        // user routes the start through LauncherApps; in every other case
                        // startActivity is used.
                        UserHandle user = intent.getParcelableExtra("profile");
                        if (user != null && !user.equals(Process.myUserHandle())) {
                            LauncherApps launcherApps = (LauncherApps) context.getSystemService(Context.LAUNCHER_APPS_SERVICE);
                            launcherApps.startMainActivity(intent.getComponent(), user, intent.getSourceBounds(), null);
                        } else {
                            context.startActivity(intent);
                        }
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts pkg through its launcher activity; a package that is not installed leaves packageInfo
     * null, and the method does nothing.
     */
    private void launchAppByPackage(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo != null) {
            // Querying with ACTION_MAIN, CATEGORY_LAUNCHER and the package finds the activities
            // the home screen would list for that app.
            Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
            resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            resolveIntent.setPackage(packageInfo.packageName);

            List<ResolveInfo> resolveInfoList = context.getPackageManager()
                    .queryIntentActivities(resolveIntent, 0);
            // an app without a launcher activity has nothing to start
            ResolveInfo resolveInfo = resolveInfoList.isEmpty() ? null : resolveInfoList.iterator().next();

            if (resolveInfo != null) {
                String packageName = resolveInfo.activityInfo.packageName;
                String className = resolveInfo.activityInfo.name;

                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                ComponentName cn = new ComponentName(packageName, className);
                intent.setComponent(cn);
                context.startActivity(intent);
            }
        }
    }
}
