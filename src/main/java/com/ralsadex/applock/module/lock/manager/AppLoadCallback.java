/*
 * A generic callback that receives one finished list of loaded items.
 */
package com.ralsadex.applock.module.lock.manager;

import java.util.List;

/** Told on the main thread once the apps are loaded. */
public interface AppLoadCallback<T> {
    void onLoaded(List<T> datas);
}
