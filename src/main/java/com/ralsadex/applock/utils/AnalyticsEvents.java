/*
 * Holds the names of the two deep-scan result events as shared string constants.
 */
package com.ralsadex.applock.utils;

/** Event names sent to the install-attribution analytics. */
public class AnalyticsEvents {
    public static final String DEEP_SCAN_RESULT = "deep_scan_result";
    public static final String DEEP_SCAN_RESULT_REPORT = "deep_scan_result_report";
}
