/*
 * Stand-in for the maker's logging library (com.zzwx), which is not published: where the logger
 * hands the lines it keeps in a file.
 */
package com.zzwx.log.api;

import java.io.File;

public interface LogWriter {
    void writeLog(File file, String logText, LogRecord logItem);

    void flushLogs();
}
