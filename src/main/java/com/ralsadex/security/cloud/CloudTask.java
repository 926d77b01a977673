/*
 * execute() starts one background thread that runs CloudLookup with the application context and
 * posts each returned bean to the main looper as its own message. The listener is therefore called
 * on the UI thread once per bean, in lookup order. Because the listener field is read when each
 * message runs, clearing it after execute stops later deliveries. The static helpers build
 * ignore-list rows for two settings, using the preference key as the package name.
 */
package com.ralsadex.security.cloud;

import android.os.Handler;
import android.os.Looper;

import com.ralsadex.security.MyApplication;
import com.ralsadex.security.R;
import com.ralsadex.security.virusengine.cloud.CloudLookup;

import bean.AppInfoBean;

/**
 * Asks the cloud about the installed apps, off the UI thread, and hands each flagged app to the
 * listener on the main thread. Also makes the ignore-list entries for protection settings.
 */
public class CloudTask {

    private CloudTaskListener listener;

    public void setListener(CloudTaskListener listener) {
        this.listener = listener;
    }

    public void execute() {
        // Bound to the main looper whatever thread calls execute, so delivery always happens on
        // the UI thread.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty result posts nothing, and the listener is then never called; no
                // completion signal is sent.
                for (final AppInfoBean bean : CloudLookup.lookup(MyApplication.context)) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            // Checked on the main thread at delivery time, not when the thread
                            // started.
                            if (listener != null) {
                                listener.onResult(bean);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    public static AppInfoBean getVirusAutoUpdateBean() {
        return settingBean("virus_auto_update_open", R.string.virus_db_update_title);
    }

    public static AppInfoBean getTimeProtectBean() {
        return settingBean("time_protect_open", R.string.real_time_protect_title);
    }

    /** The setting's entry: its key, named by the setting's own title. */
    private static AppInfoBean settingBean(String key, int titleRes) {
        AppInfoBean bean = new AppInfoBean();
        bean.setPackageName(key);
        bean.setName(MyApplication.context.getString(titleRes));
        bean.setLevel(AppInfoBean.LEVEL_SETTING);
        // Marked ignored and given LEVEL_SETTING, so once inserted it is returned by
        // IgnoredAppDao.queryAll(true) and queryByLevel(AppInfoBean.LEVEL_SETTING).
        bean.setIgnored(true);
        return bean;
    }

    public interface CloudTaskListener {
        void onResult(AppInfoBean bean);
    }
}
