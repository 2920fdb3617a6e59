/*
 * Stand-in for the maker's logging library (com.zzwx), which is not published: one log entry's
 * time, level (1 verbose to 6 assert), thread and tag.
 */
package com.zzwx.log.api;

public class LogRecord {
    private final long time;
    private final int level;
    private final String threadName;
    private final String tagName;

    public LogRecord(long time, int level, String threadName, String tagName) {
        this.time = time;
        this.level = level;
        this.threadName = threadName;
        this.tagName = tagName;
    }

    public long getTime() {
        return time;
    }

    public int getLevel() {
        return level;
    }

    public String getThreadName() {
        return threadName;
    }

    public String getTagName() {
        return tagName;
    }
}
