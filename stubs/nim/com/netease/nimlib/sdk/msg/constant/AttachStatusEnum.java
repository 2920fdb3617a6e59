/*
 * Stand-in for NetEase NIM's AttachStatusEnum (com.netease.nimlib.sdk.msg.constant): the transfer state of a message's file.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum AttachStatusEnum {
    def, transferring, transferred, fail
}
