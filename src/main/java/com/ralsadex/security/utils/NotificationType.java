/*
 * Pairs each kind with a fixed int code that getValue returns. The codes are not consecutive, so
 * ordinal() is not the code.
 */
package com.ralsadex.security.utils;

/**
 * Notification kinds whose value is also the click's "notification_type": each is the
 * NotificationClickReceiver case its click is prepared for. The update notifications' clicks
 * carry service_intent_type 3; start and failed (startUpdateVirus) go back to ScanService to run
 * the update, finished and in-progress open the app.
 */
public enum NotificationType {
    PERMANENT_NOTIFY_SHOW(1000),
    UPDATE_VIRUS_START(1003),
    UPDATE_VIRUS_FAILED(1007),
    UPDATE_VIRUS_FINISH(1008),
    UPDATING_PROGRESS(1030),
    PERMANENT_NOTIFY_DANGER_SHOW(1031),
    PERMANENT_NOTIFY_RISK_SHOW(1032),
    PERMANENT_NOTIFY_SAFE_SHOW(1033);

    /**
     * Fixed for each constant; for example, UPDATE_VIRUS_FAILED gives 1007.
     */
    private final int value;

    NotificationType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
