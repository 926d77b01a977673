/*
 * Declares the scan service's commands: three kinds of scan (quick virus, deep on a path, and a
 * fake scan run for a given duration), each with a start and a cancel. It also offers pause,
 * resume, stop, progress reporting, callback registration and release. Results come back through
 * the ScanCallback registered here.
 */
package com.ralsadex.security.aidl;

import android.os.Binder;
import android.os.RemoteException;

/**
 * The scan service's bound interface. Clients run in the app's own process, so the binder they
 * get is the ScanServiceStub itself and calls go straight to it.
 */
public interface IScanService {

    void stopScan() throws RemoteException;

    void resumeScan() throws RemoteException;

    void pauseScan() throws RemoteException;

    void cancelQuickVirusScan() throws RemoteException;

    void startQuickVirusScan() throws RemoteException;

    void reportScanning() throws RemoteException;

    void registerCallback(ScanCallback callback) throws RemoteException;

    void cancelFakeScan() throws RemoteException;

    void release() throws RemoteException;

    void cancelDeepScan(String path) throws RemoteException;

    void startDeepScan(String path) throws RemoteException;

    void startFakeScan(long duration) throws RemoteException;

    abstract class ScanServiceStub extends Binder implements IScanService {
    }
}
