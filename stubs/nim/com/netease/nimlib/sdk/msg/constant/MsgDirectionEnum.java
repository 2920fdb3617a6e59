/*
 * Stand-in for NetEase NIM's MsgDirectionEnum (com.netease.nimlib.sdk.msg.constant): whether a message was sent from this account or received.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgDirectionEnum {
    Out, In
}
