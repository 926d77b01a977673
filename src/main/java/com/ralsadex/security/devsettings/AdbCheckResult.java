/*
 * Immutable pair of the verdict and the DevSettingsCallback that produced it, so a listener can
 * rerun the same check through getChecker().start(...) after a failure.
 */
package com.ralsadex.security.devsettings;

/** The outcome of the USB-debugging check: passed while debugging is off. */
public class AdbCheckResult {

    private final boolean passed;
    private final DevSettingsCallback checker;

    public AdbCheckResult(boolean passed, DevSettingsCallback checker) {
        this.passed = passed;
        this.checker = checker;
    }

    public boolean isPassed() {
        return passed;
    }

    /** The check that gave this result, to run it again. */
    public DevSettingsCallback getChecker() {
        return checker;
    }
}
