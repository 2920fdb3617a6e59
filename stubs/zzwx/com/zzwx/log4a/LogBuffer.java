/*
 * Stand-in for the log buffer of the maker's logging library (com.zzwx.log4a, in the manner of
 * Log4a), which is not published: text is kept in a buffer and appended to the log file when the
 * buffer is full, on flush and on release.
 */
package com.zzwx.log4a;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class LogBuffer {
    private final int capacity;
    private final StringBuilder buffer = new StringBuilder();
    private String logPath;

    /** bufferPath is where the buffer would be mapped; this stand-in keeps it in memory. */
    public LogBuffer(String bufferPath, int capacity, String logPath, boolean compress) {
        this.capacity = capacity;
        this.logPath = logPath;
    }

    public synchronized String getLogPath() {
        return logPath;
    }

    /** What is buffered goes to the old file; later text to the new one. */
    public synchronized void changeLogPath(String logPath) {
        flush();
        this.logPath = logPath;
    }

    public synchronized void write(String text) {
        buffer.append(text);
        if (buffer.length() >= capacity) flush();
    }

    public void flushAsync() {
        new Thread(this::flush, "LogBuffer").start();
    }

    public synchronized void release() {
        flush();
    }

    private synchronized void flush() {
        if (buffer.length() == 0) return;
        File file = new File(logPath);
        File parent = file.getParentFile();
        if (parent != null) parent.mkdirs();
        try (FileOutputStream out = new FileOutputStream(file, true)) {
            out.write(buffer.toString().getBytes(StandardCharsets.UTF_8));
            buffer.setLength(0);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
