/*
 * Abstracts app loading; LockManager implements it and answers through AppLoadCallback.
 */
package com.ralsadex.applock.module.lock.manager;

import com.ralsadex.applockpubliclibrary.library.module.function.db.entity.AppInfo;

/** Loads the apps the lock can protect. */
public interface AppLoader {
    void load(AppLoadCallback<AppInfo> callback);
}
