/*
 * Every overload ends in logEvent, which writes one info line. That line holds the name alone when
 * the parameters are null or empty, and otherwise the name followed by the map's string form.
 * Event collects pairs in a HashMap, so a repeated key keeps its last value and the order of the
 * logged pairs is not fixed.
 */
package com.ralsadex.security.utils;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's analytics events under every call form the files use. There is no analytics service
 * here: each event is logged plainly under the tag "Event", its name and its parameters.
 */
public class EventTracker {

    public static final String CATEGORY = "deep_scan";
    public static final String ACTION = "scan_state";
    public static final String RESULT_SHOW = "deep_result_show";
    /**
     * Both count keys are the same string "count"; they go into different events, so they never
     * meet in one map.
     */
    public static final String RESULT_SHOW_COUNT = "count";
    public static final String RESULT_EXIT = "deep_result_exit";
    public static final String RESULT_EXIT_COUNT = "count";
    public static final String EXIT_TYPE = "exit_type";
    public static final String EXIT_TYPE_BACK = "back";
    public static final String EXIT_TYPE_HOME = "home";
    public static final String EVENT_DEEP_REPAIR_CLICK = "deep_repair_click";
    public static final String EVENT_NOTIFICATION_CLICK = "notification_click";
    public static final String PARAM_NOTIFICATION_TYPE = "notification_type";

    public static void logEvent(String name, Map<String, String> params) {
        // For example, name "a" with {count=3} logs "a {count=3}", while a null or empty map logs
        // just "a".
        Log.i("Event", params == null || params.isEmpty() ? name : name + " " + params);
    }

    public static void track(String name) {
        logEvent(name, null);
    }

    public static void track(String category, String action, long value) {
        // The action becomes the parameter key and the value its text; for example, ("deep_scan",
        // "scan_state", 1) logs "deep_scan {scan_state=1}".
        create(category).put(action, String.valueOf(value)).send();
    }

    public static void trackEvent(String name) {
        logEvent(name, null);
    }

    public static void trackEvent(String name, Map<String, String> params) {
        logEvent(name, params);
    }

    public static void trackWithParams(String name, Map<String, String> params) {
        logEvent(name, params);
    }

    public static void trackCategoryEvent(String category, String action, String label) {
        // A null action or label is still stored, because HashMap accepts null values, and it
        // shows as "=null" in the line.
        create(category).put("action", action).put("label", label).send();
    }

    public static void trackValue(String name, int value) {
        create(name).put("value", String.valueOf(value)).send();
    }

    public static void onEvent(String name) {
        logEvent(name, null);
    }

    public static void onEvent(String name, Map<String, String> params) {
        logEvent(name, params);
    }

    /**
     * Each call returns a new Event, so two builders never share parameters.
     */
    public static Event create(String name) {
        return new Event(name);
    }

    /** An event built up parameter by parameter, then sent. */
    public static class Event {
        private final String name;
        private final Map<String, String> params = new HashMap<>();

        Event(String name) {
            this.name = name;
        }

        public Event put(String key, String value) {
            params.put(key, value);
            return this;
        }

        /**
         * send can be called more than once; each call logs the name with the parameters held at
         * that moment.
         */
        public void send() {
            logEvent(name, params);
        }
    }
}
