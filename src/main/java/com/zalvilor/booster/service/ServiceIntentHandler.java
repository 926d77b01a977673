/*
 * Starts the booster modules' pass through ModuleDispatcher when a service start intent carries
 * type 1.
 */
package com.zalvilor.booster.service;

import android.content.Context;
import android.content.Intent;

import com.zalvilor.booster.service.alarm.ModuleDispatcher;

/** Routes BoostService's start intents: type 1, the repeating alarm, runs the modules' pass. */
public class ServiceIntentHandler {

    public static void handleIntent(Context context, Intent intent) {
        // A null intent, or one without the extra (read as -1), is ignored.
        if (intent != null && intent.getIntExtra("service_intent_type", -1) == 1) {
            ModuleDispatcher.notifyListeners();
        }
    }
}
