/*
 * Events go from the scan service to the client that registered this callback, grouped by scan.
 * The file scan has start, per-file completion and finish. The deep scan has start, current path,
 * per-file result, per-path finish, size and finish. The fake scan has progress, finish and
 * cancel. Engine readiness and privacy, memory and bug findings each have their own method.
 */
package com.ralsadex.security.aidl;

import android.os.RemoteException;

import com.ralsadex.security.virusengine.entry.BugInfo;
import com.ralsadex.security.virusengine.entry.MemoryScanInfo;
import com.ralsadex.security.virusengine.entry.PrivacyInfo;
import com.ralsadex.security.virusengine.entry.ScanInfo;

/** What a bound client is told of the engine and its scans; the client hands it in. */
public interface ScanCallback {

    void onInitSuccess() throws RemoteException;

    void onFileScanStart(int total) throws RemoteException;

    void onScanCancel(boolean flag) throws RemoteException;

    void onFakeScanCancel() throws RemoteException;

    void onPrivacyInfo(PrivacyInfo info) throws RemoteException;

    void onMemoryScanInfo(MemoryScanInfo info) throws RemoteException;

    void onBugInfo(BugInfo info) throws RemoteException;

    void onScanFinish(boolean connected) throws RemoteException;

    void onFakeScanFinish() throws RemoteException;

    void onScanOneComplete(int current, ScanInfo info) throws RemoteException;

    void onFakeProgress(float progress) throws RemoteException;

    void onDeepScanStart() throws RemoteException;

    void onDeepScanPath(String path) throws RemoteException;

    void onDeepScanOneComplete(String path, ScanInfo info) throws RemoteException;

    void onDeepScanPathFinish(String path) throws RemoteException;

    void onDeepScanSize(long size) throws RemoteException;

    void onDeepScanFinish() throws RemoteException;
}
