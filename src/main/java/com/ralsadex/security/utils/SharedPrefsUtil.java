/*
 * Provides typed get and set access to app settings stored as strings in a ContentProvider, plus
 * two static helpers that keep serialized objects in a private SharedPreferences file. Every typed
 * setter turns its value into text and goes through insertConfigDelayed, which inserts a key/value
 * row and retries once after 100 ms if the insert throws. Every typed getter reads the text back
 * through queryConfigType and falls back to the caller's default when that text is null, empty or
 * unparsable. The many named accessors each fix one key and one default, and getInstance shares
 * the single instance app-wide.
 */
package com.ralsadex.security.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.utils.LogUtils.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SharedPrefsUtil {

    private final String tag = "SharedPrefsUtil";
    /**
     * Obtained once from the application context in the constructor and used for every provider
     * read and write.
     */
    private ContentResolver contentResolver = null;

    public static String scheduledScanningKey = "scheduled_scanning";

    public static String scheduledScanningIntKey = "scheduled_scanning_int";

    public static String virusDbUpdateTimeKey = "virus_db_update_time";

    public final String firstEnterAppTimeKey = "first_enter_app_time";

    public final String firstEnterAppKey = "first_enter_app";

    public final String currentVirusVersionKey = "current_virus_version";

    public final String avengineVersionKey = "avengine_version";

    public final String lastScanHaveNetKey = "last_scan_have_net";

    private final String likeusBShowKey = "likeus_b_show";
    private final String riskNumKey = "risk_num";

    // 某用户第一次更新本版本
    public final String olduserFirstUpdateAppKey = "is_olduser_first_update_app";

    /**
     * volatile so the double-checked locking in getInstance never hands another thread a partly
     * constructed instance.
     */
    private static volatile SharedPrefsUtil instance;

    private SharedPrefsUtil() {
        // MyApplication.context must already be set when getInstance is first called, or this
        // dereference fails.
        contentResolver = MyApplication.context.getContentResolver();
    }

    /**
     * The unsynchronized check skips the lock once the instance exists; the second check inside
     * the lock stops two threads that both saw null from each creating one.
     */
    public static SharedPrefsUtil getInstance() {
        if (instance == null) {
            synchronized (SharedPrefsUtil.class) {
                if (instance == null) {
                    instance = new SharedPrefsUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Reads a value by appending the key to the provider URI and calling ContentResolver.getType;
     * the getters use the returned string as the stored value. Any exception is printed and turned
     * into null, which callers treat like a missing key.
     */
    private String queryConfigType(String key) {
        String configValue = null;
        try {
            Uri configUri = Uri.parse("content://com.zalvilor.security.config/" + key);
            configValue = contentResolver.getType(configUri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return configValue;
    }

    /**
     * 插入失败时延时100毫秒重试一次
     *
     * @see SharedPrefsUtil#insertConfig(String, String)
     */
    private void insertConfigDelayed(final String key, final String value) {
        // The retry is posted to the main Looper 100 ms later and its result is ignored, so a
        // second failure leaves the old value in place. The setter has already returned by then,
        // and a read in that window still sees the old value.
        boolean insertConfig = insertConfig(key, value);
        if (!insertConfig) {
            new Handler(MyApplication.context.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    insertConfig(key, value);
                }
            }, 100);
        }
    }

    /**
     * 插入数据
     *
     * @return 插入成功返回true，否则返回false
     */
    private boolean insertConfig(String key, String value) {
        try {
            ContentValues config = new ContentValues();
            config.put("config_key", key);
            config.put("config_value", value);
            Uri configUri = Uri.parse("content://com.zalvilor.security.config");
            // Writes one row with columns config_key and config_value to the provider's base URI.
            // The returned Uri is not checked, so true means only that no exception was thrown.
            contentResolver.insert(configUri, config);
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    public void setString(String key, String value) {
        insertConfigDelayed(key, value);
    }

    public String getString(String key, String defaultValue) {
        String configValue = queryConfigType(key);
        // An empty stored string counts as absent, so after setString(key, "") the key reads back
        // as defaultValue.
        if (!TextUtils.isEmpty(configValue)) {
            defaultValue = configValue;
        }
        return defaultValue;
    }

    public void setBoolean(String key, Boolean value) {
        // Booleans are stored as the text "true" or "false" through string concatenation.
        insertConfigDelayed(key, value + "");
    }

    public Boolean getBoolean(String key, Boolean defaultValue) {
        String configValue = queryConfigType(key);
        // Boolean.parseBoolean gives true only for "true" in any letter case; any other non-empty
        // text, such as "yes", reads as false rather than as the default.
        if (!TextUtils.isEmpty(configValue)) {
            defaultValue = Boolean.parseBoolean(configValue);
        }
        return defaultValue;
    }

    public void setLong(String key, long value) {
        insertConfigDelayed(key, value + "");
    }

    public long getLong(String key, long defaultValue) {
        String configValue = queryConfigType(key);
        if (!TextUtils.isEmpty(configValue)) {
            try {
                // A stored value that is not a valid long, such as "12a", falls back to
                // defaultValue instead of throwing.
                defaultValue = Long.parseLong(configValue);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public void setInt(String key, int value) {
        // Ints are stored as decimal text, so 30 becomes "30" and getInt parses it back to 30.
        insertConfigDelayed(key, value + "");
    }

    public int getInt(String key, int defaultValue) {
        String configValue = queryConfigType(key);
        if (!TextUtils.isEmpty(configValue)) {
            try {
                defaultValue = Integer.parseInt(configValue);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public void setFloat(String key, float value) {
        insertConfigDelayed(key, value + "");
    }

    public float getFloat(String key, float defaultValue) {
        String configValue = queryConfigType(key);
        if (!TextUtils.isEmpty(configValue)) {
            try {
                // Float text written by setFloat, such as "3.5", parses back to the same float.
                defaultValue = Float.parseFloat(configValue);
            } catch (Exception e) {
            }
        }
        return defaultValue;
    }

    public void setFirstScanDone() {
        setBoolean("first_scan_key", true);
    }

    public boolean isFirstScan() {
        // Uses the same "first_scan_key" flag as hasScanned, so it turns false only after
        // setFirstScanDone or markScanFinished writes true.
        return !hasScanned();
    }

    /** Whether a first scan has been done (set by setFirstScanDone). */
    public boolean hasScanned() {
        return getBoolean("first_scan_key", false);
    }

    /**
     * 自动更新开关
     */
    public boolean isVirusAutoUpdateOpen() {
        // Defaults to true, so auto update counts as on until it is explicitly switched off.
        return getBoolean("virus_auto_update_open", true);
    }

    public void setVirusAutoUpdateOpen(boolean isOpen) {
        setBoolean("virus_auto_update_open", isOpen);
    }

    /**
     * 时间保护开关
     */
    public boolean isTimeProtectOpen() {
        Logger.debug(tag, "invoke");
        return getBoolean("time_protect_open", true);
    }

    public void setTimeProtectOpen(boolean isOpen) {
        Logger.debug(tag, "invoke");
        setBoolean("time_protect_open", isOpen);
    }

    /**
     * 常驻通知是否已显示
     */
    public boolean isPermanentNotifyShown() {
        return getBoolean("permanent_notify_show", false);
    }

    public void setPermanentNotifyShown(boolean isShow) {
        setBoolean("permanent_notify_show", isShow);
    }

    public void setScheduledScanningInterval(int interval) {
        setInt(scheduledScanningIntKey, interval);
    }

    public int getScheduledScanningInterval() {
        return getInt(scheduledScanningIntKey, 1004);
    }

    public void updateVirusDbTime() {
        // Stores epoch milliseconds; getVirusDbUpdateTime reads 0 until the first update.
        setLong(virusDbUpdateTimeKey, System.currentTimeMillis());
    }

    public long getVirusDbUpdateTime() {
        return getLong(virusDbUpdateTimeKey, 0);
    }

    public void updateLastScanTime() {
        setLong("last_scan_time", System.currentTimeMillis());
    }

    public long getLastScanTime() {
        // An unset key reads as the current time, so before the first updateLastScanTime the last
        // scan appears to have just happened.
        return getLong("last_scan_time", System.currentTimeMillis());
    }

    public void updateLastScanNotifyTime() {
        setLong("last_scan_notify_time", System.currentTimeMillis());
    }

    public long getLastScanNotifyTime() {
        return getLong("last_scan_notify_time", 0);
    }

    public void updateFirstEnterAppTime() {
        setLong(firstEnterAppTimeKey, System.currentTimeMillis());
    }

    public long getFirstEnterAppTime() {
        return getLong(firstEnterAppTimeKey, System.currentTimeMillis());
    }

    public boolean isFirstEnterApp() {
        return getBoolean(firstEnterAppKey, true);
    }

    public void setFirstEnterApp(boolean isFirst) {
        setBoolean(firstEnterAppKey, isFirst);
    }

    public void setCurrentVirusVersion(String version) {
        setString(currentVirusVersionKey, version);
    }

    public String getCurrentVirusVersion() {
        return getString(currentVirusVersionKey, "0.0");
    }

    public void setAvengineVersion(String version) {
        setString(avengineVersionKey, version);
    }

    public String getAvengineVersion() {
        return getString(avengineVersionKey, "0");
    }

    public void setOpenUrlProtection(boolean isOpen) {
        setBoolean("open_url_protection", isOpen);
    }

    public boolean isOpenUrlProtection() {
        return getBoolean("open_url_protection", true);
    }

    public boolean isFirstVisitBrowser() {
        return getBoolean("first_visit_browser", true);
    }

    public void setFirstVisitBrowser(boolean isFirst) {
        setBoolean("first_visit_browser", isFirst);
    }

    public void setLastScanHaveNet(boolean isHaveNet) {
        setBoolean(lastScanHaveNetKey, isHaveNet);
    }

    public void setMainSoftwareUpdateDialogTime(int time) {
        setInt("main_software_update_dialog_time", time);
    }

    public void setSoftwareUpdateUrl(String url) {
        setString("software_update_url", url);
    }

    public String getSoftwareUpdateUrl() {
        // A stored URL replaces the store-page default only when it is non-empty.
        return getString(
                "software_update_url", "https://play.google.com/store/apps/details?id=com.zalvilor.security");
    }

    public void setNotificationEnabled(boolean enable) {
        setBoolean("is_notification_enable", enable);
    }

    public boolean isNotificationEnabled() {
        return getBoolean("is_notification_enable", false);
    }

    public void setNotificationUrl(String url) {
        setString("notification_url", url);
    }

    public String getNotificationUrl() {
        return getString(
                "notification_url", "https://play.google.com/store/apps/details?id=com.zalvilor.notifybox");
    }

    public void setMainSoftwareUpdateVersionCode(long code) {
        setLong("main_software_update_versioncode", code);
    }

    public long getMainSoftwareUpdateVersionCode() {
        return getLong("main_software_update_versioncode", 0);
    }

    public void setPrivacyBrowserHistory(boolean enable) {
        setBoolean("privacy_browser_history", enable);
    }

    public boolean isPrivacyBrowserHistory() {
        return getBoolean("privacy_browser_history", true);
    }

    public void setPrivacySearchHistory(boolean enable) {
        setBoolean("privacy_search_history", enable);
    }

    public boolean isPrivacySearchHistory() {
        return getBoolean("privacy_search_history", true);
    }

    public void setPrivacyClipboardContent(boolean enable) {
        setBoolean("privacy_clipboard_content", enable);
    }

    public boolean isPrivacyClipboardContent() {
        return getBoolean("privacy_clipboard_content", true);
    }

    public void setScoreHasPressed(boolean pressed) {
        setBoolean("score_has_pressed", pressed);
    }

    public boolean isScoreDialogHasToasted() {
        return getBoolean("score_dialog_has_toasted", false);
    }

    /**
     * Writes the same "score_has_pressed" key as setScoreHasPressed.
     */
    public void setScoreHasPressedDup(boolean pressed) {
        setBoolean("score_has_pressed", pressed);
    }

    public boolean isScoreHasPressed() {
        return getBoolean("score_has_pressed", false);
    }

    public void setLowStrategy(boolean need) {
        setBoolean("low_startegy", need);
    }

    public boolean isLowStrategy() {
        return getBoolean("low_startegy", false);
    }

    public void setMcafeeCpuCore(long cpuCore) {
        setLong("mcafee_cpu_core", cpuCore);
    }

    public long getMcafeeCpuCore() {
        // -1 marks that no core count has been stored yet.
        return getLong("mcafee_cpu_core", -1);
    }

    public void setMcafeeRam(long ram) {
        setLong("mcafee_ram", ram);
    }

    public long getMcafeeRam() {
        return getLong("mcafee_ram", -1);
    }

    public void setDeepScanCompleteTime(long time) {
        setLong("deep_scan_complete_time", time);
    }

    public long getDeepScanCompleteTime() {
        return getLong("deep_scan_complete_time", 0);
    }

    public void setLikeUsShow(boolean show) {
        setBoolean("like_us_show", show);
    }

    public boolean isLikeUsShow() {
        return getBoolean("like_us_show", false);
    }

    public void setFirstInSplashSecond(boolean is) {
        setBoolean("is_first_in_splash_second", is);
    }

    public void setVirusDefinitionRequestSendNotify(boolean flag) {
        setBoolean("virus_definition_request_send_notify", flag);
    }

    public boolean isVirusDefinitionRequestSendNotify() {
        return getBoolean("virus_definition_request_send_notify", false);
    }

    public void setRealtimeProtectionSafeSendNotify(boolean flag) {
        setBoolean("realtime_protection_safe_send_notify", flag);
    }

    public boolean isRealtimeProtectionSafeSendNotify() {
        return getBoolean("realtime_protection_safe_send_notify", false);
    }

    public void setAdMainentryShowEnabled(boolean enabled) {
        setBoolean("ad_mainentry_show_enabled", enabled);
    }

    public boolean isAdMainentryShowAllowed() {
        // True only when the enabled flag is set and more than the delay in days has passed since
        // first entry; a delay of 2 gives 2 × 86,400,000 = 172,800,000 ms. currentTimeMillis is
        // read before getFirstEnterAppTime supplies its own current-time default. An unrecorded
        // first-entry time therefore makes the difference zero or negative, and the check fails
        // for any delay of zero or more.
        return getBoolean("ad_mainentry_show_enabled", false)
                && System.currentTimeMillis() - getFirstEnterAppTime() > getAdMainentryShowDelay() * 1000L * 60L * 60L * 24L;
    }

    public void setAdMainentryShowUrl(String url) {
        setString("ad_mainentry_show_url", url);
    }

    public String getAdMainentryShowUrl() {
        // The empty default gives callers "" rather than null when no URL was stored.
        return getString("ad_mainentry_show_url", "");
    }

    public void setAdMainentryShowDelay(int delay) {
        setInt("ad_mainentry_show_delay", delay);
    }

    public int getAdMainentryShowDelay() {
        return getInt("ad_mainentry_show_delay", 0);
    }

    public boolean isSanBugFreaxHeartbleed() {
        return getBoolean("san_bug_freax_heartbleed", false);
    }

    public void setSanBugFreaxHeartbleed(boolean heartbleed) {
        setBoolean("san_bug_freax_heartbleed", heartbleed);
    }

    public void setSoftwareUpdateShow(boolean show) {
        setBoolean("software_update_show", show);
    }

    public boolean isSoftwareUpdateShow() {
        return getBoolean("software_update_show", false);
    }

    public boolean isFromSettingLanguage() {
        return getBoolean("is_from_setting_language", false);
    }

    public void setFromSettingLanguage(boolean is) {
        setBoolean("is_from_setting_language", is);
    }

    /**
     * 专门用来保存对象 存放在 SharedPreferences 中
     *
     * @param context  上下文
     * @param filename 文件名
     * @param key      键
     * @param obj      对象
     */
    public static void saveObject(Context context, String filename, String key, Object obj) {
        // Uses a separate SharedPreferences file named by filename, not the provider used by the
        // instance methods.
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // obj and everything it references must be Serializable; otherwise writeObject throws,
            // the exception is printed and nothing is stored under key.
            oos.writeObject(obj);

            // 然后将得到的字符数据装载到SharedPreferences
            String string_base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, string_base64);
            // commit writes synchronously, so the value is persisted before this method returns.
            editor.commit();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (oos != null) {
                try {
                    oos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Logged whether or not the save succeeded.
        Logger.info("ok", "");
    }

    public static Object loadObject(Context context, String filename, String key) {
        Object obj = null;
        SharedPreferences sp = context.getSharedPreferences(filename, Context.MODE_PRIVATE);
        // A missing key yields "", which skips decoding and makes the method return null.
        String string_base64 = sp.getString(key, "");

        // 将读取到的字符数据转换为我们需要的对象
        ByteArrayInputStream bais = null;
        ObjectInputStream ois = null;
        if (!TextUtils.isEmpty(string_base64)) {
            try {
                byte[] string_base64_bytes = Base64.decode(string_base64.getBytes(), Base64.DEFAULT);
                bais = new ByteArrayInputStream(string_base64_bytes);
                ois = new ObjectInputStream(bais);
                // Any failure to decode or deserialize, including a class that cannot be found, is
                // printed and leaves obj null.
                obj = ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (bais != null) {
                        bais.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return obj;
    }

    public void setFacebookShow(boolean show) {
        setBoolean("facebook_show", show);
    }

    public boolean isFacebookShow() {
        return getBoolean("facebook_show", false);
    }

    public void setAdUnitWithImgPosAShow(boolean show) {
        setBoolean("ad_unit_with_img_posA_show", show);
    }

    public boolean isAdUnitWithImgPosAShow() {
        return getBoolean("ad_unit_with_img_posA_show", false);
    }

    public void setAdUnitWithoutImgPosAShow(boolean show) {
        setBoolean("ad_unit_without_img_posA_show", show);
    }

    public boolean isAdUnitWithoutImgPosAShow() {
        return getBoolean("ad_unit_without_img_posA_show", false);
    }

    public void setAdUnitWithImgPosBShow(boolean show) {
        setBoolean("ad_unit_with_img_posB_show", show);
    }

    public boolean isAdUnitWithImgPosBShow() {
        return getBoolean("ad_unit_with_img_posB_show", false);
    }

    public void setAdUnitWithoutImgPosBShow(boolean show) {
        setBoolean("ad_unit_without_img_posB_show", show);
    }

    public boolean isAdUnitWithoutImgPosBShow() {
        return getBoolean("ad_unit_without_img_posB_show", false);
    }

    public void setLikeusBShow(int show) {
        setInt(likeusBShowKey, show);
    }

    public int getLikeusBShow() {
        return getInt(likeusBShowKey, 0);
    }

    public void setRiskNum(int num) {
        setInt(riskNumKey, num);
    }

    public int getRiskNum() {
        return getInt(riskNumKey, 0);
    }

    public void setStageFright(boolean show) {
        Logger.debug(tag, "invoke");
        setBoolean("stage_fright", show);
    }

    public int getIntByKey(String key) {
        Logger.debug(tag, "invoke");
        // Gives generic access to any int key with 0 as the default, under the same storage and
        // parsing rules as getInt.
        return getInt(key, 0);
    }

    public void setIntByKey(String key, int value) {
        Logger.debug(tag, "invoke");
        setInt(key, value);
    }

    public void setCurrentOngoingNotifyState(int isNotifyShow) {
        setInt("current_ongoing_notify_state", isNotifyShow);
    }

    public int getCurrentOngoingNotifyState() {
        return getInt("current_ongoing_notify_state", 9997);
    }

    public void setCurrentOngoingNotifyFrom(int fromWhere) {
        setInt("current_ongoing_notify_from", fromWhere);
    }

    public int getCurrentOngoingNotifyFrom() {
        return getInt("current_ongoing_notify_from", 9991);
    }

    public void updateMainMvClickTime() {
        setLong("main_mv_click_time", System.currentTimeMillis());
    }

    public long getMainMvClickTime() {
        return getLong("main_mv_click_time", 0);
    }

    public void incrementMainMvClickCount() {
        // The count is read as an int but written through setLong; both use decimal text, so 41 is
        // read and "42" is written. Past Integer.MAX_VALUE the stored text no longer parses as an
        // int, and the count reads back as 0.
        setLong("main_mv_click_count", getMainMvClickCount() + 1);
    }

    public int getMainMvClickCount() {
        return getInt("main_mv_click_count", 0);
    }

    public void setOngoingNotificationOpen(boolean isOpen) {
        setBoolean("ongoing_notification_is_open", isOpen);
    }

    public boolean isOngoingNotificationOpen() {
        Logger.debug(tag, "invoke");
        return getBoolean("ongoing_notification_is_open", false);
    }

    public void setCallBlockingClicked(boolean clicked) {
        setBoolean("call_blocking_is_clicked", clicked);
    }

    public boolean isCallBlockingClicked() {
        return getBoolean("call_blocking_is_clicked", false);
    }

    public void setSoftwareUpdateClicked(boolean clicked) {
        setBoolean("softweare_update_is_clicked", clicked);
    }

    public boolean isSoftwareUpdateClicked() {
        return getBoolean("softweare_update_is_clicked", false);
    }

    /**
     * 记录系统设置里面选项的手动操作时间
     */
    public void setSettingItemsUpdateAnalyticsTime(long time) {
        setLong("setting_items_update_analtytics_time", time);
    }

    /**
     * 取之前设置选项手动操作的初始时间
     */
    public long getSettingItemsUpdateAnalyticsTime() {
        // An unset time reads as now, as in getLastScanTime.
        return getLong("setting_items_update_analtytics_time", System.currentTimeMillis());
    }

    /**
     * 记录系统设置里面选项的手动操作次数
     */
    public void setSettingItemsUpdateAnalyticsTimes(int times) {
        setInt("setting_items_update_analtytics_times", times);
    }

    /**
     * 取之前设置选项手动操作的初始次数
     */
    public int getSettingItemsUpdateAnalyticsTimes() {
        return getInt("setting_items_update_analtytics_times", 0);
    }

    /**
     * 存储Vpn Card 是否已经被展开
     */
    public void setVpnCardOpened(boolean opend) {
        setBoolean("is_vpn_card_opened", opend);
    }

    /**
     * 获取Vpn Card是否已被展开
     */
    public boolean isVpnCardOpened() {
        Logger.debug(tag, "invoke");
        return getBoolean("is_vpn_card_opened", false);
    }

    public void setRecommendClickBackMain(boolean isClick) {
        setBoolean("is_recommend_click_back_main", isClick);
    }

    public boolean isRecommendClickBackMain() {
        Logger.debug(tag, "invoke");
        return getBoolean("is_recommend_click_back_main", false);
    }

    public void setRecommendClickRemove(int times) {
        setInt("is_recommend_click_remove", times);
    }

    public int getRecommendClickRemove() {
        Logger.debug(tag, "invoke");
        // -1 is returned when nothing was stored, so callers can tell an unset value from a stored
        // 0.
        return getInt("is_recommend_click_remove", -1);
    }

    public void setSecurityInScanningState(boolean isInScanningState) {
        setBoolean("security_is_in_scanning_state", isInScanningState);
    }

    public boolean isSecurityInScanningState() {
        return getBoolean("security_is_in_scanning_state", false);
    }

    public void markScanStarted() {
        // Only sets the scanning flag; markScanFinished clears it and records the rest.
        setSecurityInScanningState(true);
    }

    /** The scan is over: no longer scanning, a first scan done, the last scan time now. */
    public void markScanFinished() {
        setSecurityInScanningState(false);
        setFirstScanDone();
        updateLastScanTime();
    }

    public boolean isOlduserFirstUpdateApp() {
        // Defaults to true, so the flag reads as a first update until
        // setOlduserFirstUpdateApp(false) is written.
        return getBoolean(olduserFirstUpdateAppKey, true);
    }

    public void setOlduserFirstUpdateApp(boolean isFirst) {
        setBoolean(olduserFirstUpdateAppKey, isFirst);
    }

}
