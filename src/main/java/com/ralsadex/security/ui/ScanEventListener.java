/*
 * A callback contract only; it holds no state and sets no order of its own.
 */
package com.ralsadex.security.ui;

/** Told by the safe result view: its reveal ended, and its closing animation ended. */
public interface ScanEventListener {
    void onScanComplete();

    void onReportDelayed();
}
