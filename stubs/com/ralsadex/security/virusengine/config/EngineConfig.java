// Stand-in for the antivirus engine's configuration (outside code that can't be had here).
package com.ralsadex.security.virusengine.config;

import android.content.Context;

/** Where the engine keeps its signatures: its own preferences file. */
public class EngineConfig {

    private final Context context;

    public EngineConfig(Context context) {
        this.context = context.getApplicationContext();
    }

    public Context getContext() {
        return context;
    }
}
