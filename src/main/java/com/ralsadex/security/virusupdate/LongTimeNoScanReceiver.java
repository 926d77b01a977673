/*
 * Sends at most one long-time-no-scan notification per 30 days. It fires when the last scan, or
 * the first app entry if no scan time is recorded, is 30 days or more in the past. The limit
 * 2,592,000,000 ms equals 30 × 86,400,000 ms.
 */
package com.ralsadex.security.virusupdate;

import com.ralsadex.security.notification.NotificationUtil;
import com.ralsadex.security.utils.SharedPrefsUtil;
import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.BaseReceiver;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 超过一个月没扫描通知
 */
public class LongTimeNoScanReceiver extends BaseReceiver
{

    private final String tag = "LongTimeNoScanReciver";

    @Override
    public void onEvent()
    {
        Logger.d(tag, "LongTimeNoScanReciver.onReciver===");
        // A recorded scan needs both the scanned flag and a nonzero time. Otherwise the
        // first-enter time is used, with a strict greater-than check instead of greater-or-equal.
        if (SharedPrefsUtil.getInstance().hasScanned()
                && SharedPrefsUtil.getInstance().getLastScanTime() != 0)// 扫描过
        {
            if (System.currentTimeMillis() - SharedPrefsUtil.getInstance()
                                                     .getLastScanTime() >= 2592000000L)// 大于一个月
            {
                Logger.d(tag, "据上次扫描超过一个月11111");
                notifyIfOverdue();
            }
        } else
        {
            Logger.d(tag, "从未扫描过，或者上次扫描获取的时间为0");
            if (System.currentTimeMillis() - SharedPrefsUtil.getInstance()
                                                     .getFirstEnterAppTime() > 2592000000L)// 大于一个月
            {
                Logger.d(tag, "据上次扫描超过一个月");
                notifyIfOverdue();
            } else
            {
                Logger.d(tag, "据上次扫描未超过一个月&&FirstInTime ==" + formatDate(SharedPrefsUtil.getInstance()
                                                                         .getFirstEnterAppTime())
                        + "&&currentTime=="
                        + formatDate(System.currentTimeMillis()));
            }

        }
    }

    private void notifyIfOverdue()
    {
        // The notify time is refreshed before sending, so the next notification waits another 30
        // days from now.
        if (System.currentTimeMillis() - SharedPrefsUtil.getInstance()
                                                 .getLastScanNotifyTime() >= 2592000000L)// 上次发送通知超过一个月
        {
            Logger.d(tag, "发送通知");
            SharedPrefsUtil.getInstance().updateLastScanNotifyTime();// 刷新通知时间
            NotificationUtil.sendLongTimeNoScanNotification();
        } else
        {
            Logger.d(tag, "不发送通知，" + " FirstInTime==" + formatDate(SharedPrefsUtil.getInstance()
                                                                 .getFirstEnterAppTime())
                                  + "&&currentTime=="
                                  + formatDate(System.currentTimeMillis()));
        }
    }

    private String formatDate(long millis)
    {
        Date date = new Date(millis);
        // Used only for log text. It also prints the date to standard output and returns an empty
        // string if formatting throws.
        SimpleDateFormat sdf = null;
        String ret = "";
        try
        {
            sdf = new SimpleDateFormat("yyyy-MM-dd");
            ret = sdf.format(date);
            System.out.println(ret);

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return ret;
    }

}
