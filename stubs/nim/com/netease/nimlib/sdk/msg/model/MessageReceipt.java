/*
 * Stand-in for NetEase NIM's MessageReceipt (com.netease.nimlib.sdk.msg.model): the peer of a
 * session has read the messages sent up to a time.
 */
package com.netease.nimlib.sdk.msg.model;

public class MessageReceipt {
    private final String sessionId;
    private final long time;

    public MessageReceipt(String sessionId, long time) {
        this.sessionId = sessionId;
        this.time = time;
    }

    public String getSessionId() {
        return sessionId;
    }

    public long getTime() {
        return time;
    }
}
