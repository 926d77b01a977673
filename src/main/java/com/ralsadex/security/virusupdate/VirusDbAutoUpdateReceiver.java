/*
 * Handles a broadcast event by checking two stored preferences: whether automatic virus-database
 * updating is on, and whether more than a day has passed since the last recorded update. When
 * either check fails, it logs the reason and returns early.
 */
package com.ralsadex.security.virusupdate;

import com.ralsadex.security.utils.LogUtils.Logger;
import app.listeners.BaseReceiver;
import com.ralsadex.security.utils.SharedPrefsUtil;

public class VirusDbAutoUpdateReceiver extends BaseReceiver {
    private final String logTag = "VirusDbAutoUpReciver";
    @Override
    public void onEvent() {
        if(!SharedPrefsUtil.getInstance().isVirusAutoUpdateOpen()){
            Logger.log(logTag, "未开启自动更新");
            return;
        }
        if(!isUpdateOverdue()){
            Logger.log(logTag, "开启了自动更新，但此次更新据上次更新未到1天");
            return;
        }
    }

    /***
     * 是否间隔1天
     */
    private boolean isUpdateOverdue() {
        long latestVirusUpdateTime = SharedPrefsUtil.getInstance().getVirusDbUpdateTime();
        long currentTime = System.currentTimeMillis();
        long interval = currentTime - latestVirusUpdateTime;       //时间间隔
        Logger.log(logTag, "时间间隔==" + interval + "&&currentTime==" + currentTime + "&&latestVirusUpdateTime==" + latestVirusUpdateTime);
        // 24 * 3600 * 1000 is 86,400,000 ms, which fits in an int. An interval of exactly one day
        // returns false.
        if (interval > 24 * 3600 * 1000) {
            return true;
        } else {
            return false;
        }
    }
}
