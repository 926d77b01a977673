// Stand-in for the antivirus engine's listener (outside code that can't be had here).
package com.ralsadex.security.virusengine.listener;

/** Told of a virus-database update: status 0 done, -1 the list could not be read, -2 no list set. */
public interface UpdateListener {
    void onUpdateStart();

    void onUpdateResult(int statuscode, String version, String data);
}
