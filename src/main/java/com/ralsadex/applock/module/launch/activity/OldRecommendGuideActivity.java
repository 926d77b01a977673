/*
 * Shows the onboarding list of apps offered for locking, lets the user toggle them, and saves the
 * choice to the locked-app database. onCreate builds the collapsing header, registers a broadcast
 * receiver and starts an asynchronous load from LockManager. The load callback copies each
 * AppInfo, fills allApps, selectedApps and the package map, and then attaches the adapter. Row
 * taps go through onItemClick, which keeps selectedApps, the database rows and the checked flags
 * in step for every entry sharing a package name. The accept button starts working after a
 * one-second delay; it reports analytics, then either finishes the guide when permission is
 * granted or builds a permission dialog whose first choice saves on a background thread.
 */
package com.ralsadex.applock.module.launch.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralsadex.applock.AppLockUtils;
import com.ralsadex.applock.R;
import com.ralsadex.applock.settings.SettingsManager;
import com.ralsadex.applock.module.base.BaseActivity;
import com.ralsadex.applock.module.launch.adapter.RecommendAppAdapter;
import com.ralsadex.applock.module.launch.receiver.HomeTabReceiver;
import com.ralsadex.applock.module.launch.view.LinearRecyclerView;
import com.ralsadex.applock.module.launch.view.PermissionDialog;
import com.ralsadex.applock.module.launch.view.ProtectState;
import com.ralsadex.applock.module.lock.manager.AppLoadCallback;
import com.ralsadex.applock.module.lock.manager.AppLoader;
import com.ralsadex.applock.module.lock.manager.LockManager;
import com.ralsadex.applock.module.view.BackView;
import com.ralsadex.applock.module.view.LoadingView;
import com.ralsadex.applock.utils.ClickUtils;
import com.ralsadex.applock.utils.DisplayUtils;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.applockpubliclibrary.library.module.function.db.LockedAppDao;
import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

import app.EventReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class OldRecommendGuideActivity extends BaseActivity implements View.OnClickListener, RecommendAppAdapter.OnItemClickListener {
    private LinearRecyclerView recommendAppList;
    private Button acceptButton;
    private RecommendAppAdapter recommendAdapter;
    private CopyOnWriteArrayList<AppInfo> allApps;    //装载所有推荐应用
    private CopyOnWriteArrayList<AppInfo> selectedApps;   //装载已选择的应用
    /**
     * Typed as AppLoader but holds the LockManager singleton; only load() is called through this
     * field.
     */
    private AppLoader lockManager;
    /**
     * onItemClick writes to this DAO on every tap, and onClick inserts the checked selections
     * again on accept.
     */
    private LockedAppDao lockDb;
    private PermissionDialog permissionDialog;
    private HomeTabReceiver homeReceiver;
    private Map<String, List<AppInfo>> appsByPackage;    //包名及其对应的应用集合
    private TextView countTextView;
    /**
     * Holds the loaded originals (not the copies) of recommended apps. reportUncheckedApps removes
     * entries from it, so its contents change after the first accept click.
     */
    private List<AppInfo> defaultSelectedApps = new ArrayList<>();
    private LoadingView loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_guide);
        initToolbar();
        lockManager = LockManager.getInstance(getApplicationContext());
        lockDb = new LockedAppDao(getApplicationContext());
        registerHomeReceiver();
        initViews();
        // loadApps must stay after initToolbar and initViews, because its callback uses
        // countTextView, loadingView and recommendAppList, which those methods assign.
        loadApps();
        HashMap<String, String> map = new HashMap<>();
        map.put("os_version", Build.VERSION.RELEASE);
        EventReporter.report(this, "guide_recommend_show", map);
    }

    private void initToolbar() {
        countTextView = findViewById(R.id.sensitive_apps_format);
        // Collapsed height is 56dp, plus the status bar height on Lollipop and later, where
        // initBackView makes the status bar translucent so the header draws beneath it. If
        // dpToPx(56) gives 168 px and the status bar is 72 px, the minimum is 240 px and the title
        // wrapper gets 240 + dpToPx(80).
        int toolbarHeight = DisplayUtils.dpToPx(56.0F);
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setScrimAnimationDuration(10L);
        collapsingToolbar.setScrimVisibleHeightTrigger(DisplayUtils.dpToPx(100.0F));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            toolbarHeight += DisplayUtils.statusBarHeight;
        }
        collapsingToolbar.setMinimumHeight(toolbarHeight);
        findViewById(R.id.recommend_title_wrapper).setMinimumHeight(toolbarHeight + DisplayUtils.dpToPx(80.0F));
        // The padding adds the status bar height on every API level, unlike the toolbar height
        // above.
        findViewById(R.id.top_layout).setPadding(0, DisplayUtils.dpToPx(56.0F) + DisplayUtils.statusBarHeight, 0, 0);
    }

    private void registerHomeReceiver() {
        homeReceiver = new HomeTabReceiver();
        // The system sends this broadcast when it closes dialogs, such as on a Home press;
        // onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(homeReceiver, intentFilter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any pending protect state is cleared each time this screen becomes visible.
        if (ProtectState.getInstance(this).isPending()) {
            ProtectState.getInstance(this).clearPending();
        }
    }

    private void initViews() {
        loadingView = findViewById(R.id.loadingView);
        acceptButton = findViewById(R.id.accept_btn);
        recommendAppList = findViewById(R.id.recommend_app_list);
        // The click listener is attached only after 1000 ms, so taps on the accept button during
        // the first second do nothing.
        acceptButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                acceptButton.setOnClickListener(OldRecommendGuideActivity.this);
            }
        }, 1000);
        initBackView();
    }

    private void initBackView() {
        BackView backView = findViewById(R.id.back_view);
        if (backView != null) {
            backView.setTitleBackClickedListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // The cast requires the back view to sit in a RelativeLayout; the top margin moves
                // it below the status bar that the next line makes translucent.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backView.getLayoutParams();
                params.topMargin = DisplayUtils.statusBarHeight;
                backView.setLayoutParams(params);
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    private void loadApps() {
        // Both lists exist before the asynchronous load returns, so updateButtonText and the click
        // handlers can read them before the rows appear.
        selectedApps = new CopyOnWriteArrayList<>();
        allApps = new CopyOnWriteArrayList<>();
        loadingView.setVisibility(View.VISIBLE);
        lockManager.load(new AppLoadCallback<AppInfo>() {
            @Override
            public void onLoaded(List<AppInfo> datas) {
                // Clearing first keeps the lists from doubling if the callback runs more than
                // once.
                allApps.clear();
                selectedApps.clear();
                boolean isFirstLaunch = SettingsManager.getInstance(getBaseContext()).isFirstLaunch();
                int seletedAppSize = 0;
                for (AppInfo app : datas) {
                    if (app.isRecommended()) {
                        // This count is of recommended apps in the loaded data, whatever their
                        // checked state, and it is what the header shows. With 5 recommended apps,
                        // the header reads 5 even if the user later unchecks some.
                        seletedAppSize++;
                        defaultSelectedApps.add(app);
                        EventTracker.create("guide_recommend_info").put("default_name", app.getName() + ";" + app.getPackageName()).send();
                    }
                    // Checked flags changed on this screen touch only these copies; on a first
                    // launch, recommended copies are not pre-checked here.
                    AppInfo copy = new AppInfo();
                    copy.copyFrom(app);
                    if (!isFirstLaunch && copy.isRecommended()) {
                        copy.setChecked(true);
                    }
                    // Copies that start out checked (locked, or pre-checked as recommended) start
                    // out selected, so taps, the button count and the save agree with the rows.
                    if (copy.isChecked()) {
                        selectedApps.add(copy);
                    }
                    allApps.add(copy);
                }

                // Each list holds the same copy objects as allApps, so the flags read in
                // onItemClick are the flags of the displayed rows.
                appsByPackage = new HashMap<>();
                for (AppInfo app : allApps) {
                    if (appsByPackage.get(app.getPackageName()) == null) {
                        List<AppInfo> appList = new ArrayList<>();
                        appList.add(app);
                        appsByPackage.put(app.getPackageName(), appList);
                    } else {
                        appsByPackage.get(app.getPackageName()).add(app);
                    }
                }

                // onItemClick indexes getItems() by the clicked position.
                recommendAdapter = new RecommendAppAdapter(getBaseContext(), allApps);
                recommendAdapter.setOnItemClickListener(OldRecommendGuideActivity.this);
                recommendAppList.setAdapter(recommendAdapter);
                updateButtonText();
                showCount(seletedAppSize);
                EventTracker.create("guide_recommend_info").put("default_number", seletedAppSize + "").send();
                loadingView.setVisibility(View.GONE);
            }
        });
    }

    private void showCount(int size) {
        String sizeStr = String.valueOf(size);
        // The 24dip span covers only the first sizeStr.length() characters, which assumes the
        // formatted text begins with the number; for 12, the first two characters are enlarged.
        SpannableString spannableString = new SpannableString(getString(R.string.sensitive_apps_format, size));
        AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(24, true);
        spannableString.setSpan(sizeSpan, 0, sizeStr.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        countTextView.setText(spannableString);
    }

    @Override
    public void onItemClick(View view, int position) {
        // The tapped row only picks the package; every entry in appsByPackage under that package
        // is processed.
        AppInfo app = recommendAdapter.getItems().get(position);
        List<AppInfo> apps = appsByPackage.get(app.getPackageName());
        if (apps != null && apps.size() > 0) {
            // Each entry's checked flag is read before any flip. A checked entry is removed from
            // selectedApps and its database row deleted by package name; an unchecked entry is
            // added and inserted. For two unchecked entries of one package, both are added and
            // inserted, and then both rows flip to checked.
            for (AppInfo subApp : apps) {
                if (subApp.isChecked()) {
                    selectedApps.remove(subApp);
                    lockDb.delete(subApp.getPackageName());
                    EventTracker.create("applock_remove").put("from", "recommend").put("name", subApp.getName() + ";" + subApp.getPackageName()).send();
                } else {
                    selectedApps.add(subApp);
                    lockDb.insert(subApp);
                    EventTracker.create("applock_add").put("from", "recommend").put("name", subApp.getName() + ";" + subApp.getPackageName()).send();
                }
            }
            //同一包名有多个条目时一起切换选中状态
            if (apps.size() > 1) {
                // The flips run after the loop above so that loop sees the pre-tap state. Every
                // adapter item with a matching package is flipped and refreshed by its index.
                for (int i = 0; i < recommendAdapter.getItems().size(); i++) {
                    AppInfo subApp = recommendAdapter.getItems().get(i);
                    if (subApp != null && subApp.getPackageName().equals(app.getPackageName())) {
                        recommendAdapter.getItems().get(i).setChecked(!recommendAdapter.getItems().get(i).isChecked());
                        recommendAdapter.refreshItem(i);
                    }
                }
            } else {
                // A single entry flips only the tapped row.
                recommendAdapter.getItems().get(position).setChecked(!recommendAdapter.getItems().get(position).isChecked());
                recommendAdapter.refreshItem(position);
            }
        }
        updateButtonText();
    }

    private void updateButtonText() {
        // With at least one selection, the label shows protect_format with the count; otherwise it
        // shows proceed_format with 0.
        if (selectedApps != null && selectedApps.size() > 0) {
            acceptButton.setText(getResources().getString(R.string.protect_format, selectedApps.size()));
        } else {
            acceptButton.setText(getResources().getString(R.string.proceed_format, 0));
        }
    }

    private void reportSelectedApps() {
        // One event carries the count, then one event per selected app, named as "name;package".
        EventTracker.create("guide_recommend_info").put("real_number", String.valueOf(selectedApps.size())).send();
        for (AppInfo info : selectedApps) {
            EventTracker.create("guide_recommend_info").put("real_name", info.getName() + ";" + info.getPackageName()).send();
        }
    }

    private void reportUncheckedApps() {
        // After this loop, defaultSelectedApps keeps only the recommended apps that were not
        // selected. contains and remove depend on AppInfo equality, because this list holds
        // originals while selectedApps holds copies.
        for (AppInfo info : selectedApps) {
            if (defaultSelectedApps.contains(info)) {
                defaultSelectedApps.remove(info);
            }
        }
        EventTracker.create("guide_recommend_info").put("unchecked_number", String.valueOf(defaultSelectedApps.size())).send();
        for (AppInfo info : defaultSelectedApps) {
            EventTracker.create("guide_recommend_info").put("unchecked_name", info.getName() + ";" + info.getPackageName()).send();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that ClickUtils reports as too fast return here, before any event or save.
        if (ClickUtils.isFastClick()) {
            return;
        }
        reportSelectedApps();
        reportUncheckedApps();
        EventReporter.report(OldRecommendGuideActivity.this, "guide_protect_click");
        if (AppLockUtils.isPermissionGranted(getBaseContext())) {
            // Still-checked selections are inserted again at accept, on top of the per-tap inserts
            // from onItemClick.
            for (AppInfo info : selectedApps) {
                if (info.isChecked()) {
                    lockDb.insert(info);
                }
            }
            // The next screen is the protect-info setup if that info is not set, otherwise the app
            // list; finish keeps Back from returning to this guide.
            if (!AppLockUtils.isProtectInfoSet(getBaseContext())) {
                startActivity(new Intent(OldRecommendGuideActivity.this, SplashSetProtectInfoActivity.class));
            } else {
                startActivity(new Intent(OldRecommendGuideActivity.this, AppListActivity.class));
            }
            SettingsManager.getInstance(getBaseContext()).setGuideFinished(true);
            LockManager.getInstance(getBaseContext()).enableLock(OldRecommendGuideActivity.this, false);
            finish();
        } else {
            permissionDialog = new PermissionDialog(OldRecommendGuideActivity.this);
            permissionDialog.setOnSelectListener(new PermissionDialog.OnSelectListener() {
                @Override
                public void onSelect(int which) {
                    // Every choice records that the dialog was shown, but only choice 1 saves the
                    // selection.
                    SettingsManager.getInstance(getBaseContext()).setPermissionDialogShown(true);
                    switch (which) {
                        case 1:
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    // CopyOnWriteArrayList iterates over a snapshot, so taps on
                                    // the main thread during this loop do not break it. Packages a
                                    // and b give the stored string "a#b#", with a trailing
                                    // separator.
                                    StringBuilder appsBuilder = new StringBuilder("");
                                    for (AppInfo app : selectedApps) {
                                        if (app.isChecked()) {
                                            appsBuilder.append(app.getPackageName() + "#");
                                            lockDb.insert(app);
                                        }
                                    }
                                    SettingsManager.getInstance(getBaseContext()).setGuideFinished(true);
                                    LockManager.getInstance(getBaseContext()).reloadLock(getBaseContext());
                                    SettingsManager.getInstance(getBaseContext()).setProtectedApps(appsBuilder.toString());
                                }
                            }).start();
                            break;
                    }
                }
            });
            HashMap<String, String> map = new HashMap<>();
            // The dialog event carries the OS release, as the show event in onCreate does.
            map.put("os_version", Build.VERSION.RELEASE);
            EventReporter.report(OldRecommendGuideActivity.this, "first_permission_dialog_show", map);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The dialog is closed and the receiver unregistered; nulling the field stops a second
        // unregister on this path.
        if (permissionDialog != null) {
            permissionDialog.close();
        }
        if (homeReceiver != null) {
            unregisterReceiver(homeReceiver);
            homeReceiver = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 3 is handled. The first-permission event is sent only while
        // isPermissionRequested is false; setProtectInfoShown sets that flag, so it goes out once.
        if (requestCode == 3) {
            // On grant, the protect-info screen opens and this guide finishes; on denial, the
            // guide stays open and only the event may be sent.
            if (AppLockUtils.isPermissionGranted(getBaseContext())) {
                if (!SettingsManager.getInstance(getBaseContext()).isPermissionRequested()) {
                    EventTracker.create("first_permission_get").put("status", "yes").send();
                    SettingsManager.getInstance(this).setProtectInfoShown(true);
                }
                openProtectInfo();
            } else {
                if (!SettingsManager.getInstance(getBaseContext()).isPermissionRequested()) {
                    EventTracker.create("first_permission_get").put("status", "no").send();
                    SettingsManager.getInstance(this).setProtectInfoShown(true);
                }
            }

        }
    }

    private void openProtectInfo() {
        // Finishing right after starting the protect-info screen keeps Back from returning to this
        // guide.
        startActivity(new Intent(this, SplashSetProtectInfoActivity.class));
        finish();
    }
}
