// Stand-in for the antivirus engine's browser scan (outside code that can't be had here): the app
// only starts and stops it, and nothing here scans a browser.
package com.ralsadex.security.virusengine.browser;

public class BrowserScanManager {

    private static final BrowserScanManager instance = new BrowserScanManager();

    public static BrowserScanManager getInstance() {
        return instance;
    }

    public void start() {
    }

    public void stop() {
    }
}
