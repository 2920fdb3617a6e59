/*
 * Stand-in for the maker's logging library (com.zzwx), which is not published: the members the
 * app calls, logging through android.util.Log. The forms with a leading flag log only when it is
 * true.
 */
package com.zzwx.log;

import android.util.Log;

public final class Logger {
    private static final String TAG = "Logger";

    private Logger() {
    }

    public static void v(Object message) {
        Log.v(TAG, String.valueOf(message));
    }

    public static void v(boolean show, Object message) {
        if (show) v(message);
    }

    public static void verbose(boolean show, Object message) {
        v(show, message);
    }

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void debug(Object message) {
        d(message);
    }

    public static void debug(boolean show, Object message) {
        if (show) d(message);
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void info(boolean show, Object message) {
        if (show) info(message);
    }

    public static void log(Object message) {
        info(message);
    }

    public static void warn(Object message) {
        Log.w(TAG, String.valueOf(message));
    }

    public static void warn(boolean show, Object message) {
        if (show) warn(message);
    }

    public static void warn(boolean show, Object message, Throwable t) {
        if (show) Log.w(TAG, String.valueOf(message), t);
    }

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Object message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }

    public static void error(Object message) {
        e(message);
    }
}
