/*
 * Subclasses reach their screen through getReference and must handle get returning null once the
 * screen has been collected.
 */
package com.zalvilor.netsecurity.base.handler;

import android.os.Handler;

import java.lang.ref.WeakReference;

/** A main-thread handler that holds its screen weakly, so a pending message does not keep it. */
public class WeakActivityHandler<T> extends Handler {

    private final WeakReference<T> reference;

    public WeakActivityHandler(T activity) {
        reference = new WeakReference<>(activity);
    }

    public WeakReference<T> getReference() {
        return reference;
    }
}
