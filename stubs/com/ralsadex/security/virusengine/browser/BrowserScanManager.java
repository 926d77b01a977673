// Stand-in for the antivirus engine's browser scan (outside code that can't be had here): it only
// keeps whether the app asked for it to run.
package com.ralsadex.security.virusengine.browser;

public class BrowserScanManager {

    private static final BrowserScanManager instance = new BrowserScanManager();
    private volatile boolean running;

    public static BrowserScanManager getInstance() {
        return instance;
    }

    public void start() {
        running = true;
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }
}
