/*
 * Thin wrappers over android.util.Log: log writes at debug level, warn at warning level and error
 * at error level. The forms that take a method name put it before the message.
 */
package com.pelnenix.util;

import android.util.Log;

/**
 * The app's logger: every class logs through it with its own tag.
 */
public class CCLogger {

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }

    public static void log(String tag, String message, Throwable throwable) {
        Log.d(tag, message, throwable);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warn(String tag, String method, String message) {
        // For example, warn(TAG, "getQueuedRequests", "x") logs "getQueuedRequests: x".
        Log.w(tag, method + ": " + message);
    }

    public static void error(String tag, String method, String message, Throwable throwable) {
        Log.e(tag, method + ": " + message, throwable);
    }
}
