/*
 * Stand-in for NetEase NIM's MsgStatusEnum (com.netease.nimlib.sdk.msg.constant): a message's state (being sent, sent, failed, read).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgStatusEnum {
    sending, success, fail, read, unread
}
