/*
 * Reports the on/off state of nine settings as one setting_timing analytics event, throttled by a
 * count and a timestamp kept in SharedPrefsUtil. The first report waits until more than an hour
 * has passed since the app was first entered. Later reports need more than a day since the
 * previous one.
 */
package com.ralsadex.security.virusupdate;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.SharedPrefsUtil;
import app.AppSettings;
import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.BaseReceiver;

import java.util.HashMap;

/**
 * 上报各设置开关的状态，两次上报间隔超过一天
 */
public class SettingTimingReceiver extends BaseReceiver
{

    public static String TAG = SettingTimingReceiver.class.getName();

    @Override
    public void onEvent()
    {
        int reportCount = SharedPrefsUtil.getInstance().getSettingItemsUpdateAnalyticsTimes();
        long currentTime = System.currentTimeMillis();
        if (reportCount == 0)// 还未进行第一次打点
        {
            Logger.d(TAG, "还未进行第一次打点");
            // Before the first report, the stored report time is set to the first-enter time. If
            // the hour has not yet passed, the count stays 0 and the next event repeats this
            // check. E.g. with first entry at 10:00, an event at 10:30 reports nothing, and one at
            // 11:05 reports and stores 11:05.
            SharedPrefsUtil.getInstance()
                .setSettingItemsUpdateAnalyticsTime(SharedPrefsUtil.getInstance().getFirstEnterAppTime());
            if (currentTime - SharedPrefsUtil.getInstance()
                                     .getFirstEnterAppTime() > 3600000L)
            {
                Logger.d(TAG, "据第一次进入应用超过一小时，打点");
                reportTiming();
            } else
            {
                Logger.d(TAG, "据第一次进入应用未超过一小时，不打点");
            }

        } else
        {
            // 上次打点和这次打点的时间间隔
            if (currentTime - SharedPrefsUtil.getInstance()
                                     .getSettingItemsUpdateAnalyticsTime() > 86400000L)
            {
                // After a report stored at 11:05, the next report comes from the first event later
                // than 11:05 on the following day.
                Logger.d(TAG, "据第一次打点超过一天，打点");
                reportTiming();
            } else
            {
                Logger.d(TAG, "据第一次打点未超过一天，不打点");
            }

        }
    }

    private void reportTiming()
    {
        // The count and time are saved before the flags are read. Each flag is sent as 1 or 0.
        int reportCount = SharedPrefsUtil.getInstance().getSettingItemsUpdateAnalyticsTimes();
        reportCount++;
        Logger.d(TAG, "第" + reportCount + "次打点");
        SharedPrefsUtil.getInstance().setSettingItemsUpdateAnalyticsTimes(reportCount);
        SharedPrefsUtil.getInstance().setSettingItemsUpdateAnalyticsTime(System.currentTimeMillis());
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("setting_timing_SafeBrowsing",
                SharedPrefsUtil.getInstance().isOpenUrlProtection() ? "1" : "0");
        map.put("setting_timing_RealTimeProtect",
                SharedPrefsUtil.getInstance().isTimeProtectOpen() ? "1" : "0");
        map.put("setting_timing_AutoDefinitionUpdate",
                SharedPrefsUtil.getInstance().isVirusAutoUpdateOpen() ? "1" : "0");
        map.put("setting_timing_NotifyOngoing",
                SharedPrefsUtil.getInstance().isOngoingNotificationOpen() ? "1" : "0");
        map.put("setting_timing_NotifyWiFi",
                AppSettings.isWifiNotifyOpen(MyApplication.context) ? "1" : "0");
        map.put("setting_timing_NotifyWiFiSpy",
                AppSettings.isWifiSpyNotifyOpen(MyApplication.context) ? "1" : "0");
        map.put("setting_timing_PrivacyBrowsingHistory",
                SharedPrefsUtil.getInstance().isPrivacyBrowserHistory() ? "1" : "0");
        map.put("setting_timing_PrivacySearchHistory",
                SharedPrefsUtil.getInstance().isPrivacySearchHistory() ? "1" : "0");
        map.put("setting_timing_PrivacyClipboardContent",
                SharedPrefsUtil.getInstance().isPrivacyClipboardContent() ? "1" : "0");

        EventTracker.onEvent("setting_timing", map);
    }
}
