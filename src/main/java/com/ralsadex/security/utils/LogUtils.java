/*
 * A call with two String arguments resolves to the tag-and-message overload rather than the format
 * one, because Java prefers a method without varargs; format calls always use the tag "Security".
 */
package com.ralsadex.security.utils;

import android.util.Log;

/**
 * The app's one logger. LogUtils takes a tag and a message, or a format with its arguments;
 * Logger adds the long names some callers use.
 */
public class LogUtils {

    private static final String TAG = "Security";

    public static void v(String format, Object... args) {
        // String.format throws when a format has more placeholders than arguments, so a literal
        // percent sign in a message must be written as %%.
        Log.v(TAG, String.format(format, args));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String format, Object... args) {
        Log.i(TAG, String.format(format, args));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, String.format(format, args));
    }

    /**
     * Logger inherits the format methods and adds named levels, each of which logs under the tag
     * it is given.
     */
    public static class Logger extends LogUtils {

        /** Debug builds: shorter booster alarm periods. */
        public static boolean debug;

        public static void log(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void debug(String tag, String msg) {
            Log.d(tag, msg);
        }

        public static void info(String tag, String msg) {
            Log.i(tag, msg);
        }

        public static void warn(String tag, String msg) {
            Log.w(tag, msg);
        }

        public static void error(String tag, String msg) {
            Log.e(tag, msg);
        }
    }
}
