/*
 * Shows the settings screen for scanning and protection. It loads each preference's current state
 * from SharedPrefsUtil and GlobalPrefs, and routes every click through onPreferenceClick to one
 * branch of handlePreferenceClick. Clicks on the two switches flip the stored flag and set the
 * switch to match. They also add or remove an entry in the ignored-app table on a background
 * thread. Scheduled-scan choices come back from ScheduleDialog as a Message, whose code the
 * handler stores and turns into a summary. Other rows open their own activities, and the
 * ignored-list row also sends an analytics event with counts from IgnoredAppDao.
 */
package com.ralsadex.security.activity;

import android.app.ActivityManager;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.widget.ImageView;

import bean.AppInfoBean;

import com.jenzz.materialpreference.CheckBoxPreference;
import com.jenzz.materialpreference.SwitchPreference;
import com.ralsadex.applockpubliclibrary.library.module.unlock.control.PasswordManager;
import com.ralsadex.security.R;
import com.ralsadex.security.cloud.CloudTask;
import com.ralsadex.security.sqlite.dao.IgnoredAppDao;
import com.ralsadex.security.ui.ScanDialog;
import com.ralsadex.security.ui.ScheduleDialog;
import com.ralsadex.security.ui.TipDialog;
import com.ralsadex.security.utils.ContentChecker;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.SharedPrefsUtil;
import common.ActivityTracker;
import common.ConfigChangeHelper;
import com.ralsadex.security.utils.LogUtils.Logger;
import globalpref.GlobalPrefs;

import java.util.HashMap;

public class VirusSettingActivity extends AppCompatPreferenceActivity implements
        Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener
{

    /**
     * Used as the action bar elevation in onCreate, so the bar is drawn with zero elevation.
     */
    private static final float alpha = 0f;
    private SwitchPreference realTimeProtectPref;
    private Preference timingScanPref;
    private SwitchPreference virusDbUpdatePref;
    private Preference notifyManagerPref;
    private Preference ignoredListPref;
    private Preference aboutPref;
    private Preference languagePref;
    private Preference createShortcutPref;
    private CheckBoxPreference browserHistoryPref;
    private CheckBoxPreference searchHistoryPref;
    private CheckBoxPreference clipboardContentPref;
    /**
     * Created at the end of onCreate and used only from the background thread in
     * updateSettingRemotely.
     */
    private IgnoredAppDao riskDao;
    private PasswordManager passwordManager;
    private final String marketPackage = "com.android.vending";
    /**
     * Holds the enter_from intent extra; the value enter_from_notification makes initPreferences
     * open a ScanDialog. getStringExtra gives null when the extra is absent, which the isEmpty
     * check there covers.
     */
    private String enterFrom = "";
    private ImageView icon = null;

    /** 确定定时扫描的方式 1001 每天一次 1002 每周一次 1003 每月一次 1004 定时扫描关闭 */
    private Handler messageHandler = new Handler()
    {

        @Override
        public void handleMessage(Message msg)
        {

            // ScheduleDialog posts the chosen code here. A known code is saved as the scheduled
            // interval and also turned into the summary. Any other code leaves the stored interval
            // unchanged and sets an empty summary.
            String timingScanSummary = "";
            switch (msg.what)
            {
                case 1001:
                    timingScanSummary = getString(R.string.once_a_day_summy);
                    SharedPrefsUtil.getInstance().setScheduledScanningInterval(1001);
                    break;
                case 1002:
                    timingScanSummary = getString(R.string.once_a_week_summy);
                    SharedPrefsUtil.getInstance().setScheduledScanningInterval(1002);
                    break;
                case 1003:
                    timingScanSummary = getString(R.string.once_a_month_summy);
                    SharedPrefsUtil.getInstance().setScheduledScanningInterval(1003);
                    break;
                case 1004:
                    timingScanSummary = getString(R.string.scheduled_scan_closed_summy);
                    SharedPrefsUtil.getInstance().setScheduledScanningInterval(1004);
                    break;
            }
            timingScanPref.setSummary(timingScanSummary);
            super.handleMessage(msg);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The theme has to be set before super.onCreate so the window is built with the settings
        // style.
        setTheme(R.style.Settings_AppTheme);
        super.onCreate(savedInstanceState);
        applyTaskDescription();

        Logger.d("VirusSettingActivity", "执行onCreate");
        addPreferencesFromResource(R.xml.settings_preference);

        // With readAgain false, values that are already stored stay untouched and the XML defaults
        // are applied only if they were never applied before.
        PreferenceManager.setDefaultValues(this, R.xml.settings_preference, false);
        ActivityTracker.getInstance().add(this);
        ActionBar ab = getSupportActionBar();
        if (ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setHomeButtonEnabled(true);
            ab.setTitle(getString(R.string.settings));
            ab.setElevation(alpha);
        }
        enterFrom = getIntent().getStringExtra("enter_from");
        passwordManager = PasswordManager.getInstance(this);

        // initPreferences reads enterFrom, so the extra must be read first. riskDao is created
        // afterwards and is first needed only when a toggle click reaches updateSettingRemotely.
        initPreferences();
        riskDao = new IgnoredAppDao(this);

    }


    @Override
    protected void onPostResume()
    {
        super.onPostResume();
        Logger.d("VirusSettingActivity", "VirusSettingActivity.onPostResume");
    }

    /**
     * Looks up each preference by its XML key, copies the stored values into the widgets, and
     * registers this activity as the click listener for every row it keeps in a field.
     */
    private void initPreferences()
    {
        Logger.d("VirusSettingActivity", "===initPreferences");
        timingScanPref = findPreference("timing_scan");
        realTimeProtectPref = (SwitchPreference) findPreference("real_time_protect");
        virusDbUpdatePref = (SwitchPreference) findPreference("virus_db_update");
        notifyManagerPref = findPreference("notify_manager");
        createShortcutPref = findPreference("create_shortcut");
        ignoredListPref = findPreference("ignored_list");
        aboutPref = findPreference("about_TSecurity");
        browserHistoryPref = (CheckBoxPreference) findPreference("browser_history");
        searchHistoryPref = (CheckBoxPreference) findPreference("search_history");
        clipboardContentPref = (CheckBoxPreference) findPreference("clipboard_content");
        languagePref = findPreference("language");
        int scanMode = SharedPrefsUtil.getInstance().getScheduledScanningInterval();
        timingScanPref.setSummary(getScheduleSummary(scanMode));
        realTimeProtectPref.setChecked(SharedPrefsUtil.getInstance().isTimeProtectOpen());
        virusDbUpdatePref.setChecked(SharedPrefsUtil.getInstance().isVirusAutoUpdateOpen());

        browserHistoryPref.setChecked(SharedPrefsUtil.getInstance().isPrivacyBrowserHistory());
        searchHistoryPref.setChecked(SharedPrefsUtil.getInstance().isPrivacySearchHistory());
        clipboardContentPref.setChecked(SharedPrefsUtil.getInstance().isPrivacyClipboardContent());

        String language = "";
        // When automatic language choice is off, the summary shows the stored language name. When
        // it is on, it shows the auto-detection label without reading the stored name.
        if (!GlobalPrefs.getInstance(this).getBoolean("pref_language_choose_auto", false)) {
            language = GlobalPrefs.getInstance(this).getString("pref_whole_langueg", "");
        } else {
            language = getString(R.string.auto_detection);
        }

        // An empty stored name, e.g. when nothing was saved under pref_whole_langueg, is replaced
        // by the auto-detection label, and that label is then saved as the language name.
        if (TextUtils.isEmpty(language)) {
            language = getString(R.string.auto_detection);
            GlobalPrefs.getInstance(this).putString("pref_whole_langueg", language);
        }
        languagePref.setSummary(language);

        // Only click listeners are registered; no preference in this class gets this activity as
        // its change listener.
        timingScanPref.setOnPreferenceClickListener(this);
        realTimeProtectPref.setOnPreferenceClickListener(this);
        virusDbUpdatePref.setOnPreferenceClickListener(this);
        createShortcutPref.setOnPreferenceClickListener(this);
        notifyManagerPref.setOnPreferenceClickListener(this);
        ignoredListPref.setOnPreferenceClickListener(this);

        aboutPref.setOnPreferenceClickListener(this);
        browserHistoryPref.setOnPreferenceClickListener(this);
        searchHistoryPref.setOnPreferenceClickListener(this);
        clipboardContentPref.setOnPreferenceClickListener(this);

        languagePref.setOnPreferenceClickListener(this);
        PreferenceCategory cat = (PreferenceCategory) getPreferenceScreen()
                .findPreference("upgrade");
        // Opened from the notification, the screen immediately shows a ScanDialog, whose listener
        // only logs when it finishes.
        if (!TextUtils.isEmpty(enterFrom) && enterFrom.equals("enter_from_notification"))
        {
            new ScanDialog(this, scanDialogListener).show();
        }


    }

    /**
     * Returns true, which accepts any new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue)
    {
        Logger.d("VirusSettingActivity", "执行了onPreferenceChange事件");
        return true;
    }

    /**
     * Every click is dispatched by identity in handlePreferenceClick. False is returned in all
     * cases, so the click is never reported as consumed.
     */
    @Override
    public boolean onPreferenceClick(Preference preference)
    {
        handlePreferenceClick(preference);
        return false;
    }

    /**
     * Compares the clicked object with ==, so only the instances stored by initPreferences are
     * recognised. A click on any other preference passes every branch and does nothing.
     */
    private void handlePreferenceClick(Preference preference)
    {
        if (preference == timingScanPref)
        {
            Logger.d("VirusSettingActivity", "点击了扫描时间设置");
            EventTracker.onEvent("automatic_main_scan");
            // The dialog receives the stored interval code and messageHandler, through which the
            // newly chosen code comes back.
            ScheduleDialog scanTimeMenuDialog = new ScheduleDialog(this,
                    messageHandler, getFreeScanInterval());
            scanTimeMenuDialog.show(getWindow().getDecorView());
        } else if (preference == realTimeProtectPref)
        {
            Logger.d("VirusSettingActivity", "点击了实时保护");
            toggleRealTimeProtect();
        } else if (preference == virusDbUpdatePref)
        {
            Logger.d("VirusSettingActivity", "点击了病毒库自动升级");
            toggleVirusDbUpdate();
        } else if (preference == createShortcutPref)
        {
            Logger.d("VirusSettingActivity", "点击了进入创建快捷方式页面");
            startActivity(new Intent(this, CreateShortcutActivity.class));
        } else if (preference == ignoredListPref)
        {
            startActivity(new Intent(this, IgnoreListActivity.class));

            // The analytics payload is built after the list activity is started, from a fresh DAO.
            // queryAll(true) gives the total, and each queryByLevel call gives the count for one
            // level, so every level is queried separately and the setting level twice.
            IgnoredAppDao ignoredDao = new IgnoredAppDao(this);
            HashMap<String, String> ignoreNumParamHashMap = new HashMap<String, String>();
            ignoreNumParamHashMap.put("ignorelist_start_enter", "0");
            ignoreNumParamHashMap.put("ignorelist_start_allnum", ""
                    + ignoredDao.queryAll(true).size());

            ignoreNumParamHashMap.put("ignorelist_start_danger_appnum",
                    "" + ignoredDao.queryByLevel(AppInfoBean.LEVEL_DANGER).size());
            ignoreNumParamHashMap.put("ignorelist_start_risk_appnum",
                    "" + ignoredDao.queryByLevel(AppInfoBean.LEVEL_RISK).size());

            ignoreNumParamHashMap.put("ignorelist_start_setting_setnum",
                    "" + ignoredDao.queryByLevel(AppInfoBean.LEVEL_SETTING).size());

            // Each setting-level entry counts toward the first content check it passes, in the
            // order 0, 1, 2, 3. Each key is only ever put with one fixed value, so a key is
            // present if at least one entry matched it. E.g. three entries that all pass the zero
            // check yield just ignorelist_start_settings_content_0 = 0.
            for (AppInfoBean infoBean : ignoredDao.queryByLevel(AppInfoBean.LEVEL_SETTING))
            {
                String pkgName = infoBean.getPackageName();
                if (ContentChecker.isSettingsContentZero(pkgName))
                {
                    ignoreNumParamHashMap.put(
                            "ignorelist_start_settings_content_0", "0");

                } else if (ContentChecker.isSettingsContentOne(pkgName))
                {
                    ignoreNumParamHashMap.put("ignorelist_start_settings_content_1",
                            "1");
                } else if (infoBean.isSettingsContentTwo())
                {
                    ignoreNumParamHashMap
                            .put("ignorelist_start_settings_content_2", "2");

                } else if (infoBean.isSettingsContentThree())
                {
                    ignoreNumParamHashMap.put(
                            "ignorelist_start_settings_content_3", "3");
                }
            }

            EventTracker.onEvent("ignorelist_start", ignoreNumParamHashMap);
        } else if (preference == aboutPref)
        {
            startActivity(new Intent(this, AboutPageActivity.class));
            EventTracker.onEvent("setting_about_total");
        } else if (preference == browserHistoryPref)
        {
            toggleBrowserHistory();
        } else if (preference == searchHistoryPref)
        {
            toggleSearchHistory();
        } else if (preference == clipboardContentPref)
        {
            toggleClipboardContent();
        } else if (preference == languagePref)
        {
            startActivity(new Intent(this, MultiLanguageActivity.class));
        } else if (preference == notifyManagerPref)
        {
            EventTracker.onEvent("setting_NotifyManager");
            startActivity(new Intent(this, NotifyManagerActivity.class));
        }
    }


    /**
     * Flips the stored flag rather than reading the switch, sets the switch to the new value,
     * saves it, then updates the ignored-app table for key virus_auto_update_open.
     * toggleRealTimeProtect follows the same order with its own key and bean.
     */
    private void toggleVirusDbUpdate()
    {
        final Boolean isVirusAutoUpdate = !SharedPrefsUtil.getInstance().isVirusAutoUpdateOpen();
        virusDbUpdatePref.setChecked(isVirusAutoUpdate);
        SharedPrefsUtil.getInstance().setVirusAutoUpdateOpen(isVirusAutoUpdate);
        updateSettingRemotely(isVirusAutoUpdate, "virus_auto_update_open",
                CloudTask.getVirusAutoUpdateBean());
    }

    private void toggleRealTimeProtect()
    {
        final Boolean isTimeProtect = !SharedPrefsUtil.getInstance().isTimeProtectOpen();
        realTimeProtectPref.setChecked(isTimeProtect);
        SharedPrefsUtil.getInstance().setTimeProtectOpen(isTimeProtect);
        updateSettingRemotely(isTimeProtect, "time_protect_open", CloudTask.getTimeProtectBean());
    }

    /**
     * Flips and saves the stored privacy flag. The search-history and clipboard toggles below
     * follow the same pattern with their own flags.
     */
    private void toggleBrowserHistory()
    {
        Boolean browserHistoryEnable = !SharedPrefsUtil.getInstance()
                .isPrivacyBrowserHistory();
        SharedPrefsUtil.getInstance().setPrivacyBrowserHistory(browserHistoryEnable);
    }

    private void toggleSearchHistory()
    {
        Boolean searchHistoryEnable = !SharedPrefsUtil.getInstance().isPrivacySearchHistory();
        SharedPrefsUtil.getInstance().setPrivacySearchHistory(searchHistoryEnable);
    }

    private void toggleClipboardContent()
    {
        Boolean clipboardContentEnable = !SharedPrefsUtil.getInstance()
                .isPrivacyClipboardContent();
        SharedPrefsUtil.getInstance().setPrivacyClipboardContent(clipboardContentEnable);
    }

    /**
     * Does nothing for an empty key. Otherwise a new thread runs, and only once a scan has
     * happened does it change the table. Enabling a setting deletes the row named by key from the
     * ignored-app table, and disabling it inserts the given CloudTask bean. The thread is not
     * joined, so the table may change after this method returns.
     */
    private void updateSettingRemotely(boolean isEnabled, String key, AppInfoBean bean)
    {
        if (TextUtils.isEmpty(key))
        {
            return;
        }
        // Copied into final locals so the anonymous Runnable can capture them.
        final boolean needEnable = isEnabled;
        final String keyName = key;
        final AppInfoBean infoBean = bean;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                if (SharedPrefsUtil.getInstance().hasScanned())
                {
                    if (needEnable)
                    {
                        riskDao.delete(keyName);
                    } else
                    {
                        riskDao.insert(infoBean);
                    }
                }
            }
        }).start();
    }

    /** The stored scheduled-scan interval code. */
    private int getFreeScanInterval()
    {
        return SharedPrefsUtil.getInstance().getScheduledScanningInterval();
    }

    /**
     * Maps an interval code to its summary string. The known codes 1001 to 1004 are also written
     * back to storage. Any other code, e.g. 0, gets the scan-closed summary and is not written.
     */
    private String getScheduleSummary(int scanMode)
    {
        String summy;
        switch (scanMode)
        {
            case 1001:
                summy = getString(R.string.once_a_day_summy);
                SharedPrefsUtil.getInstance().setScheduledScanningInterval(1001);
                break;
            case 1002:
                summy = getString(R.string.once_a_week_summy);
                SharedPrefsUtil.getInstance().setScheduledScanningInterval(1002);
                break;
            case 1003:
                summy = getString(R.string.once_a_month_summy);
                SharedPrefsUtil.getInstance().setScheduledScanningInterval(1003);
                break;
            case 1004:
                summy = getString(R.string.scheduled_scan_closed_summy);
                SharedPrefsUtil.getInstance().setScheduledScanningInterval(1004);
                break;
            default:
                summy = getString(R.string.scheduled_scan_closed_summy);
        }
        return summy;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Only the Up button has an action. True is returned for every item, so no menu selection
        // is passed on to other handlers.
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }


    private void applyTaskDescription()
    {
        // Sets the recents-screen label to the app name and its color to task_description_bg only
        // on API 21 and later, where TaskDescription exists. Older versions skip this, and no icon
        // is passed.
        if (Build.VERSION.SDK_INT >= 21)
        {
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    getString(R.string.app_name), null,
                    getResources().getColor(R.color.task_description_bg));

            setTaskDescription(taskDescription);
        }
    }

    /**
     * Passed to the ScanDialog opened from a notification; its finish callback only logs.
     */
    private ScanDialog.ScanDialogListener scanDialogListener = new ScanDialog.ScanDialogListener()
    {
        @Override
        public void onFinish()
        {
            Logger.d("VirusSettingActivity", "更新设置页面的病毒库版本号");
        }
    };

    private TipDialog.TipDialogListener tipDialogListener = new TipDialog.TipDialogListener()
    {
    };

    @Override
    public void finish()
    {

        super.finish();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        ConfigChangeHelper.handleConfigurationChanged(this);
    }

}
