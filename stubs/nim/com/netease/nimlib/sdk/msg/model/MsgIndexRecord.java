/*
 * Stand-in for NetEase NIM's MsgIndexRecord (com.netease.nimlib.sdk.msg.model): a session's hits of
 * a text search: the latest matching message and how many matched.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

import java.io.Serializable;

public class MsgIndexRecord implements Serializable {
    private final IMMessage message;
    private final int count;
    private final String query;

    public MsgIndexRecord(IMMessage message, int count, String query) {
        this.message = message;
        this.count = count;
        this.query = query;
    }

    public IMMessage getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public String getQuery() {
        return query;
    }

    public String getSessionId() {
        return message.getSessionId();
    }

    public SessionTypeEnum getSessionType() {
        return message.getSessionType();
    }
}
