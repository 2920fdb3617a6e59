/*
 * Stand-in for NetEase NIM's LocalAntiSpamResult (com.netease.nimlib.sdk.msg.model): what the local
 * word filter says of a text: 0 pass, 1 replaced (content holds the new text), 2 block, 3 mark.
 */
package com.netease.nimlib.sdk.msg.model;

public class LocalAntiSpamResult {
    private final int operator;
    private final String content;

    public LocalAntiSpamResult(int operator, String content) {
        this.operator = operator;
        this.content = content;
    }

    public int getOperator() {
        return operator;
    }

    public String getContent() {
        return content;
    }
}
