package com.zalvilor.booster.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;

import com.ralsadex.security.MyApplication;

public class BoosterConfig {
    /**
     * volatile makes the double-checked locking in getInstance hand other threads a fully
     * constructed instance.
     */
    private static volatile BoosterConfig instance;
    private static final String KEY_OF_BATTERY_DIALOG_SWITCH_BY_CLOUD = "switch_of_battery_dialog_on_cloud";
    private static final String KEY_OF_CPU_TEMP_THRESHOLD = "threshold_of_cpu_temperature";
    private static final String KEY_OF_MEM_USE_THRESHOLD = "threshold_of_memery_usage";
    private static final String KEY_OF_MEM_STATUS_SWITCH_BY_CLOUD = "switch_of_mem_status_on_cloud";
    private static final String KEY_OF_CPU_NOTIFY_SWITCH_BY_CLOUD = "switch_of_cpu_notify_on_cloud";
    private static final String KEY_OF_NET_APP_NUM_THRESHOLD = "threshold_of_appnum_with_net";
    private static final String KEY_OF_GPS_USED_SWITCH_BY_CLOUD = "switch_of_gps_used_on_cloud";
    private static final String KEY_OF_BATTERY_DIALOG_THRESHOLD = "threshold_of_battery_dialog";
    private static final String KEY_OF_LAST_MEMORY_NOTIFY_TIMESTAMP= "last_memory_notify_timestamp";
    private static final String KEY_OF_LAST_CPU_NOTIFY_TIMESTAMP= "last_cpu_notify_timestamp";
    private static final String KEY_OF_LAST_NET_NOTIFY_TIMESTAMP= "last_net_notify_timestamp";
    private static final String BOOSTER_SERVICE_START_TIME = "boosterServiceStartTime";
    private ContentResolver resolver = null;

    /**
     * The outer check skips the lock once the instance exists. The inner check stops two threads
     * that both saw null from each creating an instance.
     */
    public static BoosterConfig getInstance() {
        if (instance == null) {
            synchronized (BoosterConfig.class) {
                if (instance == null) {
                    instance = new BoosterConfig();
                }
            }
        }
        return instance;
    }

    /**
     * MyApplication.context must already be set when the first getInstance() runs. The
     * resolver is fetched once and kept.
     */
    private BoosterConfig() {
        resolver = MyApplication.context.getContentResolver();
    }

    /**
     * Boolean.parseBoolean returns true only for "true", ignoring case. Any other non-empty stored
     * string gives false, not defaultValue.
     */
    public Boolean getBooleanConfig(String key, Boolean defaultValue) {
        String value = readConfigType(key);
        if (!TextUtils.isEmpty(value)) {
            return Boolean.parseBoolean(value);
        }
        return defaultValue;
    }

    /**
     * A non-numeric stored value makes Integer.parseInt throw NumberFormatException, and nothing
     * here catches it.
     */
    public int getIntConfig(String key, int defaultValue) {
        String value = readConfigType(key);
        if (!TextUtils.isEmpty(value)) {
            return Integer.parseInt(value);
        }
        return defaultValue;
    }
    public void setIntConfig(final String key,final int value) {
        // The value is stored as its decimal string, for example 35 is stored as "35".
        saveConfigAsync(key, value + "");
    }
    public long getLongConfig(String key, long defaultValue) {
        String value = readConfigType(key);
        if (!TextUtils.isEmpty(value)) {
            return Long.parseLong(value);
        }
        return defaultValue;
    }
    public void setStringConfig(final String key,final String value) {
        saveConfigAsync(key, value);
    }
    // retries once after 100ms on the main looper if the first write fails
    private void saveConfigAsync(final String key,final String value) {
        // The first insert runs synchronously on the caller's thread, and only the retry is
        // posted. The caller gets no result, and a failure of the retry goes unreported.
        boolean successed = saveConfig(key, value);
        if (!successed) {
            new Handler(MyApplication.context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    saveConfig(key, value);
                }
            }, 100);
        }
    }

    /**
     * Returns false on any exception from insert, for example when the provider cannot be reached,
     * so saveConfigAsync knows to retry.
     */
    private boolean saveConfig(String key, String value) {
        try {
            ContentValues values = new ContentValues();
            values.put("config_key", key);
            values.put("config_value", value);
            resolver.insert(Uri.parse("content://com.zalvilor.security.config"), values);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }
    public void setBooleanConfig(String key, Boolean value) {
        saveConfigAsync(key, value + "");
    }
    public void setLongConfig(String key, long value) {
        saveConfigAsync(key, value + "");
    }

    public String getStringConfig(String key, String defaultValue) {
        String value = readConfigType(key);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }
        return defaultValue;
    }


    // the config provider returns the stored value through getType
    private String readConfigType(String key) {
        try {
            Uri uri = Uri.parse("content://com.zalvilor.security.config/" + key);
            return resolver.getType(uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null tells every typed getter to return its default.
        return null;
    }

    //CPU_NOTY_ON_CLOUD begin
    public void setCpuNotifySwitch(boolean isOn) {
        setBooleanConfig(KEY_OF_CPU_NOTIFY_SWITCH_BY_CLOUD, isOn);
    }

    public boolean isCpuNotifySwitchOn() {
        // Defaults to false, so the switch counts as off until a value has been stored.
        return getBooleanConfig(KEY_OF_CPU_NOTIFY_SWITCH_BY_CLOUD, false);
    }
    //CPU_NOTY_ON_CLOUD end
    //GPS_USED_SWITCH_ON_CLOUD begin
    public void setGpsUsedSwitch(boolean isOn) {
        setBooleanConfig(KEY_OF_GPS_USED_SWITCH_BY_CLOUD, isOn);
    }

    public boolean isGpsUsedSwitchOn() {
        return getBooleanConfig(KEY_OF_GPS_USED_SWITCH_BY_CLOUD, false);
    }
    //GPS_USED_SWITCH_ON_CLOUD end
    public void setMemStatusSwitch(boolean isOn) {
        setBooleanConfig(KEY_OF_MEM_STATUS_SWITCH_BY_CLOUD, isOn);
    }

    public boolean isMemStatusSwitchOn() {
        return getBooleanConfig(KEY_OF_MEM_STATUS_SWITCH_BY_CLOUD, false);
    }
    //BATTERY_DIALOG_SWITCH_ON_CLOUD begin
    public void setBatteryDialogSwitch(boolean isOn) {
        setBooleanConfig(KEY_OF_BATTERY_DIALOG_SWITCH_BY_CLOUD, isOn);
    }

    public boolean isBatteryDialogSwitchOn() {
        return getBooleanConfig(KEY_OF_BATTERY_DIALOG_SWITCH_BY_CLOUD, false);
    }
    //BATTERY_DIALOG_SWITCH_ON_CLOUD end
    public long getLastMemoryNotifyTime() {
        // Returns 0 when no timestamp has been stored yet.
        return getLongConfig(KEY_OF_LAST_MEMORY_NOTIFY_TIMESTAMP,0);
    }

    public void setLastMemoryNotifyTime(long timestamp) {
        setLongConfig(KEY_OF_LAST_MEMORY_NOTIFY_TIMESTAMP,timestamp);
    }
    public long getLastCpuNotifyTime() {
        return getLongConfig(KEY_OF_LAST_CPU_NOTIFY_TIMESTAMP,0);
    }

    public void setLastCpuNotifyTime(long timestamp) {
        setLongConfig(KEY_OF_LAST_CPU_NOTIFY_TIMESTAMP,timestamp);
    }
    public long getLastNetNotifyTime() {
        return getLongConfig(KEY_OF_LAST_NET_NOTIFY_TIMESTAMP,0);
    }

    public void setLastNetNotifyTime(long timestamp) {
        setLongConfig(KEY_OF_LAST_NET_NOTIFY_TIMESTAMP,timestamp);
    }

    //BATTERY_DIALOG_THRESHOLD begin
    public void setBatteryDialogThreshold(int threshold) {
        setIntConfig(KEY_OF_BATTERY_DIALOG_THRESHOLD, threshold);
    }

    /**
     * The threshold is stored as a whole percent and returned as a fraction. The default 35 gives
     * 0.35f, and a stored 20 gives 0.2f.
     */
    public float getBatteryDialogThreshold() {
        return getIntConfig(KEY_OF_BATTERY_DIALOG_THRESHOLD, 35)/100f;
    }
   //BATTERY_DIALOG_THRESHOLD end
    //CPU_TEMP_THRESHOLD  begin
    public void setCpuTempThreshold(int threshold) {
        setIntConfig(KEY_OF_CPU_TEMP_THRESHOLD, threshold);
    }
    public int getCpuTempThreshold() {
        // Defaults to 30 when nothing is stored.
        return getIntConfig(KEY_OF_CPU_TEMP_THRESHOLD, 30);
    }
     //CPU_TEMP_THRESHOLD end
    //NET_APP_NUM_THRESHOLD begin
    public void setAppNumWithNetThreshold(int threshold) {
        setIntConfig(KEY_OF_NET_APP_NUM_THRESHOLD, threshold);
    }

    public int getAppNumWithNetThreshold() {
        // Defaults to 5 apps when nothing is stored.
        return getIntConfig(KEY_OF_NET_APP_NUM_THRESHOLD, 5);
    }
     //NET_APP_NUM_THRESHOLD end
    //MEM_USE_THRESHOLD begin
    public void setMemUsageThreshold(int threshold) {
        setIntConfig(KEY_OF_MEM_USE_THRESHOLD, threshold);
    }

    public int getMemUsageThreshold() {
        // Defaults to 50 when nothing is stored.
        return getIntConfig(KEY_OF_MEM_USE_THRESHOLD, 50);
    }
    //MEM_USE_THRESHOLD end
    public void setBoosterServiceStartTime(long startTime){
        setLongConfig(BOOSTER_SERVICE_START_TIME,startTime);
    }

    public long getBoosterServiceStartTime() {
        // Returns 0 when the start time has never been stored.
        return getLongConfig(BOOSTER_SERVICE_START_TIME,0);
    }

    public int getIntConfig(String key) {
        // Returns 0 when the key is missing or empty.
        return getIntConfig(key, 0);
    }

    public void setIntConfig2(String key,int value) {
        // Delegates to setIntConfig, so it has the same asynchronous retry behavior.
        setIntConfig(key, value);
    }
}
