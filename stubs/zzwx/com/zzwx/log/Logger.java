/*
 * Stand-in for the maker's logging library (com.zzwx), which is not published: the members the
 * app calls, logging through android.util.Log and, once a writer is set, to a log file through it.
 * The forms with a leading flag log only when it is true.
 */
package com.zzwx.log;

import android.util.Log;

import com.zzwx.log.api.LogRecord;
import com.zzwx.log.api.LogWriter;

import java.io.File;

public final class Logger {
    private static final String TAG = "Logger";
    private static volatile LogWriter writer;
    private static volatile File logFile;

    private Logger() {
    }

    /** From now on each line also goes to the writer, for the file; null stops that. */
    public static void setLogWriter(LogWriter logWriter, File file) {
        writer = logWriter;
        logFile = file;
    }

    private static void write(int level, Object message) {
        LogWriter current = writer;
        if (current != null) {
            current.writeLog(logFile, String.valueOf(message),
                    new LogRecord(System.currentTimeMillis(), level, Thread.currentThread().getName(), TAG));
        }
    }

    public static void v(Object message) {
        Log.v(TAG, String.valueOf(message));
        write(Log.VERBOSE - 1, message);
    }

    public static void v(boolean show, Object message) {
        if (show) v(message);
    }

    public static void verbose(boolean show, Object message) {
        v(show, message);
    }

    public static void d(Object message) {
        Log.d(TAG, String.valueOf(message));
        write(Log.DEBUG - 1, message);
    }

    public static void debug(Object message) {
        d(message);
    }

    public static void debug(boolean show, Object message) {
        if (show) d(message);
    }

    public static void info(Object message) {
        Log.i(TAG, String.valueOf(message));
        write(Log.INFO - 1, message);
    }

    public static void info(boolean show, Object message) {
        if (show) info(message);
    }

    public static void log(Object message) {
        info(message);
    }

    public static void warn(Object message) {
        Log.w(TAG, String.valueOf(message));
        write(Log.WARN - 1, message);
    }

    public static void warn(boolean show, Object message) {
        if (show) warn(message);
    }

    public static void warn(boolean show, Object message, Throwable t) {
        if (show) {
            Log.w(TAG, String.valueOf(message), t);
            write(Log.WARN - 1, message + " " + t);
        }
    }

    public static void e(Object message) {
        Log.e(TAG, String.valueOf(message));
        write(Log.ERROR - 1, message);
    }

    public static void e(Object message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
        write(Log.ERROR - 1, message + " " + t);
    }

    public static void error(Object message) {
        e(message);
    }
}
