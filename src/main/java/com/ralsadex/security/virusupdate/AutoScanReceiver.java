/*
 * Runs one scheduled background scan when the stored interval and the current time match: daily,
 * on Sunday, or on the first of the month. Each case fires only in hour 5, and only when this
 * receiver's engine reference is not scanning. A started scan resets RiskStateHolder, collects
 * each engine result and each CloudTask result into it, and records the last package flagged as
 * danger or risk. When the engine reports its fake scan finished, the receiver logs the duration
 * and posts a notification chosen by the holder's risk state. It then marks the scan finished in
 * SharedPrefsUtil.
 */
package com.ralsadex.security.virusupdate;

import bean.AppInfoBean;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.R;
import com.ralsadex.security.cloud.CloudTask;
import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.sqlite.dao.IgnoredAppDao;
import com.ralsadex.security.utils.EventTracker;
import com.ralsadex.security.utils.NotificationManagerHelper;
import com.ralsadex.security.utils.RiskStateHolder;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.entry.BugInfo;
import com.ralsadex.security.virusengine.entry.MemoryScanInfo;
import com.ralsadex.security.virusengine.entry.PrivacyInfo;
import com.ralsadex.security.virusengine.entry.ScanInfo;
import com.ralsadex.security.virusengine.listener.EngineInitListener;
import com.ralsadex.security.virusengine.listener.ScanEventListener;
import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.BaseReceiver;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

public class AutoScanReceiver extends BaseReceiver
{

    /**
     * Set by initCalendar on every event; isSunday and isFirstOfMonth read it in the GMT+8 zone.
     */
    private Calendar calendar;

    /**
     * Compared with the unpadded 24-hour hour string that isHourFive produces.
     */
    private final String hourTag = "5";
    /**
     * Only assigned in startScan, so it is null and isScanning returns false until this object has
     * started a scan.
     */
    private VirusEngine engine;
    private IgnoredAppDao riskDao;

    private RiskStateHolder riskStore;

    /**
     * Package of the most recent danger or risk result from either the engine or the cloud task.
     * It stays null if none was seen, and startScan does not clear it.
     */
    private String lastRiskName;

    /**
     * This stays 1004 until onEvent reads the stored interval.
     */
    private int scanMode = 1004;

    @Override
    public void onEvent()
    {

        // A code outside 1001 to 1004 matches no branch below, so nothing happens.
        scanMode = SharedPrefsUtil.getInstance().getScheduledScanningInterval();
        Logger.d("AutoScanReciver", "选择了" + scanMode);

        initCalendar();
        riskDao = new IgnoredAppDao(MyApplication.context);
        riskStore = RiskStateHolder.getInstance();

        if (scanMode == 1004)// 定时扫描关闭
        {
            onScanClosed();
        } else if (scanMode == 1001)// 每天一次
        {
            Logger.d("AutoScanReciver", "选择每天一次");
            scanDailyAt5AM();
        } else if (scanMode == 1002)// 每周一次
        {
            scanWeeklyOnSunday();
        } else if (scanMode == 1003)// 每月第一天一次
        {
            scanMonthlyOnFirstDay();
        }

    }

    private void onScanClosed()
    {
    }

    private void scanDailyAt5AM()
    {
        Logger.d("AutoScanReciver", "is5AM()===" + isHourFive());
        if (isHourFive())// 早上五点
        {
            Logger.d("AutoScanReciver", "早上五点了");
            Logger.d("AutoScanReciver", "isVirusScaning()===" + isScanning());
            if (!isScanning())
            {
                startScan();
            }
        }
    }

    private void scanWeeklyOnSunday()
    {
        // All three conditions must hold at once: e.g. Sunday at 05:20 with no scan running starts
        // a scan, while Sunday at 06:00 does nothing.
        if (isSunday() && isHourFive() && !isScanning())
        {
            startScan();
        }
    }

    private void scanMonthlyOnFirstDay()
    {
        if (isFirstOfMonth() && isHourFive() && !isScanning())
        {
            startScan();
        }
    }


    private void startScan()
    {
        // Taken before engine setup, so the reported duration includes it.
        final long startTime = System.currentTimeMillis();

        engine = VirusEngine.getInstance(MyApplication.context, new EngineInitListener()
        {

            @Override
            public void onEngineInitSuccess()
            {
                Logger.d("AutoScanReciver", "初始化成功");
            }
        });

        // The holder is cleared and the scan is marked started before the engine begins, so the
        // counts reflect only this run.
        riskStore.reset();
        SharedPrefsUtil.getInstance().markScanStarted();
        Logger.d("AutoScanReciver", "engine== " + engine);

        engine.startScan(new ScanEventListener()
        {

            @Override
            public void onFileScanStart(int taskId)
            {
                Logger.d("AutoScanReciver", "开始扫描");

                // The file-scan start also launches the CloudTask, whose results arrive through
                // ScanResultListener into the same holder.
                reportRisks();

                NotificationUtil.showBackgroundScanNotification(1111,1021);

            }

            @Override
            public void onScanCancel(boolean flag)
            {
                Logger.d("AutoScanReciver", "取消扫描");

            }

            @Override
            public void onScanFinish(boolean flag)
            {

            }

            @Override
            public void onScanOneComplete(int errorCode, ScanInfo info)
            {
                // Every result is stored whatever its level, but only danger or risk results move
                // lastRiskName, so the last such result wins.
                if (info != null)
                {
                    AppInfoBean bean = info.getAppInfo();
                    riskStore.add(bean);
                    if (bean.isDanger() || bean.isRisk())
                    {
                        lastRiskName = bean.getPackageName();
                    }
                }
            }

            @Override
            public void onPrivacyInfo(PrivacyInfo privacy)
            {
            }

            @Override
            public void onMemoryScanInfo(MemoryScanInfo apps)
            {
            }

            @Override
            public void onBugInfo(BugInfo bugInfo)
            {

            }

            @Override
            public void onFakeProgress(float progress)
            {
                Logger.d("AutoScanReciver", "onFakeProgress");

            }

            @Override
            public void onFakeScanFinish()
            {

                Logger.d("AutoScanReciver", "onFakeScanFinish");

                // The duration is whole seconds from startTime, truncated: e.g. a 45,900 ms scan
                // reports 45.
                long now = System.currentTimeMillis();
                // try count scan time
                long time = (now - startTime) / 1000L;
                HashMap<String, String> param = new HashMap<String, String>();
                param.put("automatic_scan_time_content", time + "");
                EventTracker.onEvent("automatic_scan_time", param);
                Logger.d("AutoScanReciver", "duration_of_scanning==" + time);

                // The notification is posted and the debug log written before markScanFinished.
                notifyScanResult();
                logScanTime();

                SharedPrefsUtil.getInstance().markScanFinished();

            }

            @Override
            public void onFakeScanCancel()
            {
                Logger.d("AutoScanReciver", "onFakeScanCancel");

            }

        });
    }

    private void reportRisks()
    {
        CloudTask task = new CloudTask();
        ScanResultListener taskLis = new ScanResultListener();
        task.setListener(taskLis);
        task.execute();
    }

    class ScanResultListener implements CloudTask.CloudTaskListener
    {
        @Override
        public void onResult(AppInfoBean bean)
        {
            if (bean != null)
            {
                riskStore.add(bean);
                if (bean.isDanger() || bean.isRisk())
                {
                    lastRiskName = bean.getPackageName();
                }
            }
        }

    }


    private void initCalendar()
    {
        calendar = Calendar.getInstance();
        calendar.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
    }

    /**
     * 返回是不是星期天
     */
    private boolean isSunday()
    {
        // Calendar numbers Sunday as 1, so the day value is compared as the string 1.
        String weekOfDay = String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        return "1".equals(weekOfDay);
    }

    /**
     * 返回是不是5点钟
     */
    private boolean isHourFive()
    {
        // Formats the current time with pattern H, the 0-23 hour without padding, in the
        // formatter's default time zone rather than the calendar's GMT+8. E.g. 05:30 gives 5 and
        // matches, while 15:00 gives 15 and does not.
        long currentTime = System.currentTimeMillis();
        SimpleDateFormat formatter = new SimpleDateFormat("H");
        String dateString = formatter.format(new Date(currentTime));

        if (dateString.equals(hourTag))
        {
            return true;
        }
        return false;
    }

    /**
     * 是否是每个月的1号
     */
    private boolean isFirstOfMonth()
    {
        // Day of month in the calendar's GMT+8 zone.
        int dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        if (dayOfMonth == 1)
        {
            return true;
        }
        return false;
    }


    private boolean isScanning()
    {
        return engine != null ? engine.isScanning() : false;
    }


    private void notifyScanResult()
    {
        Logger.d("AutoScanReciver", "扫完发通知");
        String notificationContent = "";
        // Exactly one risk uses the singular text. Any other count, zero included, is formatted
        // into the plural string, e.g. 3 fills scheduled_scan_danger_num with 3.
        int riskItemNum = riskStore.getRiskCount();
        if (riskItemNum == 1)
        {
            notificationContent = MyApplication.context
                                          .getString(R.string.scheduled_scan_danger_num_only_one);
        } else
        {
            notificationContent = MyApplication.context
                                          .getString(R.string.scheduled_scan_danger_num, riskItemNum);
        }

        Logger.d("AutoScanReciver",
                "lastRiskItemName==" + lastRiskName + "&&state==" + riskStore.getRiskState() + "&&size=="
                        + riskStore.getRiskCount());
        // State 0 gets the danger icon, and states 1 and 2 the risk icon. State 4 posts the
        // scheduled-scan safe notification with the days protected, and any other state sends
        // nothing.
        switch (riskStore.getRiskState())
        {
            case 0:
            {
                NotificationUtil.showGuardedNotification(11113,
                        R.drawable.notification_danger,
                        MyApplication.context.getString(R.string.scheduled_scan_danger),
                        notificationContent, lastRiskName, 1010, 9999);
                break;
            }
            case 1:
            case 2:
            {
                NotificationUtil.showGuardedNotification(11113,
                        R.drawable.notification_risk,
                        MyApplication.context.getString(R.string.scheduled_scan_risk),
                        notificationContent, lastRiskName, 1010, 9998);
                break;
            }
            case 4:
            {
                NotificationUtil.sendScheduledSafeNotification(getDaysProtected());

                break;
            }
        }
    }

    private void logScanTime()
    {
        // Runs only when Logger.debug is set; the count it shows comes from queryAll(false), not
        // from the holder.
        if (!Logger.debug)
        {
            return;
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 HH时mm分ss秒");
        String lastScanTime = sdf.format(new Date(now));

        String daysProtectedMsg = "本次扫描时间：" + lastScanTime
                + ",共扫描出风险项： "
                + riskDao.queryAll(false).size()
                + "个,后台已保护了"
                + getDaysProtected()
                + "天。";
        NotificationManagerHelper.getInstance().showMessage(daysProtectedMsg);
    }

    /**
     * 从首次进入应用到现在的天数
     */
    private int getDaysProtected()
    {
        // Whole days since the first-enter time, truncated: e.g. 36 hours gives 1. The divisor
        // 86,400,000 fits in an int, so its product does not overflow.
        long firstInTime = SharedPrefsUtil.getInstance().getFirstEnterAppTime();
        long now = System.currentTimeMillis();
        return (int) ((now - firstInTime) / (24 * 60 * 60 * 1000));
    }

}
