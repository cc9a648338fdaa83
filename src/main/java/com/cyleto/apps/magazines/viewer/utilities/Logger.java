/*
 * Wraps android.util.Log in static calls: d logs at debug, log at info, and e, error and logError
 * at error level, the last two passing straight to e.
 */
package com.cyleto.apps.magazines.viewer.utilities;

import android.util.Log;

/**
 * Static logging calls handed to android.util.Log. A throwable, when given, is logged with the
 * message.
 */
public class Logger {

    private Logger() {
    }

    public static void d(String tag, String message) {
        // String.valueOf turns a null message into the text null.
        Log.d(tag, String.valueOf(message));
    }

    public static void log(String tag, String message, Throwable... throwable) {
        // Only the first throwable is logged; with none, null goes in its place and the message is
        // logged alone.
        Log.i(tag, String.valueOf(message), throwable.length > 0 ? throwable[0] : null);
    }

    public static void e(String tag, String message, Throwable... throwable) {
        Log.e(tag, String.valueOf(message), throwable.length > 0 ? throwable[0] : null);
    }

    public static void error(String tag, String message, Throwable... throwable) {
        e(tag, message, throwable);
    }

    public static void logError(String tag, String message, Throwable... throwable) {
        e(tag, message, throwable);
    }
}
