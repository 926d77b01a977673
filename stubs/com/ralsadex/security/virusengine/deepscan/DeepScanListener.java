// Stand-in for the antivirus engine's listener (outside code that can't be had here).
package com.ralsadex.security.virusengine.deepscan;

import com.ralsadex.security.virusengine.entry.ScanInfo;

/** Told of a deep scan of the files in storage. */
public interface DeepScanListener {
    void onDeepScanStart();

    void onDeepScanPath(String path);

    void onDeepScanOneComplete(String path, ScanInfo info);

    void onDeepScanPathFinish(String path);

    void onDeepScanSize(long size);

    void onDeepScanFinish();
}
