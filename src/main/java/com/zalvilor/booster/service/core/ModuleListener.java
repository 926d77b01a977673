/*
 * Implemented by ModuleHub, which registers itself with ModuleDispatcher to receive each pass.
 */
package com.zalvilor.booster.service.core;

/** Told by ModuleDispatcher when the booster's alarm pass runs. */
public interface ModuleListener {
    void onEvent();
}
