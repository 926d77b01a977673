/*
 * Keeps the context each module was built with. ModuleHub adds the modules as Observers and hands
 * every ModuleEvent to their update.
 */
package com.zalvilor.booster.service.modules;

import android.content.Context;

import java.util.Observer;

/** A booster module: told each ModuleEvent the hub posts. */
public abstract class BaseModule implements Observer {

    private final Context context;

    public BaseModule(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
