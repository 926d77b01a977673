// Stand-in for the cloud lookup server (a server this machine lacks): it answers from the
// engine's own signatures, naming the installed apps that carry one.
package com.ralsadex.security.virusengine.cloud;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ralsadex.security.virusengine.VirusEngine;
import com.ralsadex.security.virusengine.entry.ScanInfo;

import java.util.ArrayList;
import java.util.List;

import bean.AppInfoBean;

public class CloudLookup {

    public static List<AppInfoBean> lookup(Context context) {
        List<AppInfoBean> flagged = new ArrayList<>();
        VirusEngine engine = VirusEngine.getInstance(context, null);
        for (ApplicationInfo app : context.getPackageManager().getInstalledApplications(0)) {
            ScanInfo info = engine.scanPackage(app.packageName);
            if (info != null && info.getAppInfo().isDanger()) {
                flagged.add(info.getAppInfo());
            }
        }
        return flagged;
    }
}
