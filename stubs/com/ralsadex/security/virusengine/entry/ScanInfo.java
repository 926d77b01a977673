// Stand-in for the antivirus engine's entry type (outside code that can't be had here).
package com.ralsadex.security.virusengine.entry;

import bean.AppInfoBean;

/** One scanned item (an app or a file) and what the engine found in it. */
public class ScanInfo {

    private final AppInfoBean appInfo;

    public ScanInfo(AppInfoBean appInfo) {
        this.appInfo = appInfo;
    }

    public AppInfoBean getAppInfo() {
        return appInfo;
    }

    @Override
    public String toString() {
        return appInfo.getPackageName() + (appInfo.isDanger() ? " " + appInfo.getRiskName() : " safe");
    }
}
