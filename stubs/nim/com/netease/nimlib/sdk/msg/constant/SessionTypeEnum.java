/*
 * Stand-in for NetEase NIM's SessionTypeEnum (com.netease.nimlib.sdk.msg.constant): the kind of a conversation (none, one to one).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    None, P2P
}
