// Stand-in for the antivirus engine's listener (outside code that can't be had here).
package com.ralsadex.security.virusengine.listener;

/** Told once the engine is ready. */
public interface EngineInitListener {
    void onEngineInitSuccess();
}
