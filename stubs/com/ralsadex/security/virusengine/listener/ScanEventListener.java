// Stand-in for the antivirus engine's listener (outside code that can't be had here).
package com.ralsadex.security.virusengine.listener;

import com.ralsadex.security.virusengine.entry.BugInfo;
import com.ralsadex.security.virusengine.entry.MemoryScanInfo;
import com.ralsadex.security.virusengine.entry.PrivacyInfo;
import com.ralsadex.security.virusengine.entry.ScanInfo;

/** Told of a scan of the installed apps, then of the progress animation that follows it. */
public interface ScanEventListener {
    void onFileScanStart(int total);

    void onScanCancel(boolean flag);

    void onFakeScanCancel();

    void onPrivacyInfo(PrivacyInfo privacyInfo);

    void onMemoryScanInfo(MemoryScanInfo memoryScanInfo);

    void onBugInfo(BugInfo bugInfo);

    void onScanFinish(boolean connected);

    void onFakeScanFinish();

    void onScanOneComplete(int current, ScanInfo info);

    void onFakeProgress(float progress);
}
