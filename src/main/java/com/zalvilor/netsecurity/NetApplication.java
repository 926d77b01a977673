/*
 * Sets up app-wide state and picks startup work by process name. The process whose name ends in
 * ":remote_bg" sets up the Wi-Fi engine, the back IPC presenter and the process and feature
 * presenters. Any other named process sets up the fore IPC presenter and starts two services in
 * this package. The context and component sit in static fields that the getters read.
 */
package com.zalvilor.netsecurity;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.zalvilor.netsecurity.component.AppComponent;
import com.zalvilor.netsecurity.model.service.BackService;
import com.zalvilor.netsecurity.model.service.ForeService;
import com.zalvilor.netsecurity.presenter.feature.FeaturePresenter;
import com.zalvilor.netsecurity.presenter.ipcpresenter.back.IpcPresenter;
import com.zalvilor.netsecurity.presenter.ipcpresenter.fore.ForeIpcPresenter;
import com.zalvilor.netsecurity.presenter.process.ProcessPresenter;
import com.zalvilor.netsecurity.presenter.wifi.WifiPresenter;
import com.zalvilor.netsecurity.utils.ProcessUtils;
import com.zalvilor.netsecurity.utils.ServiceLauncher;
import com.zalvilor.netsecurity.wifiengine.WifiEngineManager;
import com.zalvilor.netsecurity.wifiengine.WifiEngineSetup;

public class NetApplication extends Application{
    private static Context appContext;
    private static AppComponent appComponent;
    /** The system builds the application through this one; onCreate then takes the context. */
    public NetApplication() {
    }
    /**
     * Runs the same process dispatch as onCreate without the framework. The component is set only
     * here, so getAppComponent returns null otherwise.
     */
    public NetApplication(Context context, AppComponent appComponent) {
        this.appComponent = appComponent;
        this.appContext = context.getApplicationContext();
        initForProcess();
    }
    private void initForProcess() {
        String processName = ProcessUtils.getCurrentProcessName();
        // If the first lookup gives null, the name is looked up again by the current pid.
        if (processName == null) {
            processName = ProcessUtils.getProcessName(android.os.Process.myPid());
        }
        if (processName == null) {
            return;
        }
        // A name such as "pkg:remote_bg" takes this branch; any other non-null name counts as the
        // main process.
        if (processName.endsWith(":remote_bg")) {
            initRemoteProcess();
        } else {
            startMainProcessServices();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be set before the dispatch below, because both startup helpers build intents and
        // initialize engines from appContext.
        appContext = getApplicationContext();

        String processName = ProcessUtils.getCurrentProcessName();
        if (processName == null) {
            processName = ProcessUtils.getProcessName(android.os.Process.myPid());
        }
        if (processName == null) {//当前进程信息为空时
            return;//直接返回，不做处理
        }
        if (processName.endsWith(":remote_bg")) {//当进程信息为remote时
            initRemoteProcess();
        } else {
            startMainProcessServices();//主进程启动相关服务
        }

    }
    private void startMainProcessServices() {
        //初始化
        ForeIpcPresenter.init();
        // An exception from either start call is printed and swallowed, so onCreate still returns
        // normally.
        try {
            Intent intent = new Intent(appContext, BackService.class);
            intent.setPackage(appContext.getPackageName());
            appContext.startService(intent);

            Intent foreIntent = new Intent(appContext, ForeService.class);
            foreIntent.setPackage(appContext.getPackageName());
            appContext.startService(foreIntent);
            ServiceLauncher.launch(appContext);
        } catch (Exception e) {
                e.printStackTrace();
        }
    }
    private void initRemoteProcess() {
        WifiEngineSetup.init(appContext);
        new WifiPresenter();
        WifiEngineManager.getInstance().init(appContext);
        IpcPresenter.init();
        new ProcessPresenter();
        new FeaturePresenter();
    }

    /**
     * Returns null until onCreate or the two-argument constructor has run.
     */
    public static Context getAppContext() {
        return appContext;
    }

    public static AppComponent getAppComponent() {
        return appComponent;
    }
}
