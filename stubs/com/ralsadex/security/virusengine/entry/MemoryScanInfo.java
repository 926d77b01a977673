// Stand-in for the antivirus engine's entry type (outside code that can't be had here). This
// stand-in scans for signatures only, so it finds no MemoryScanInfo to report.
package com.ralsadex.security.virusengine.entry;

public class MemoryScanInfo {
}
