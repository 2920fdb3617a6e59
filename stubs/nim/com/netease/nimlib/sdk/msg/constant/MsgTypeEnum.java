/*
 * Stand-in for NetEase NIM's MsgTypeEnum (com.netease.nimlib.sdk.msg.constant): a message's kind.
 */
package com.netease.nimlib.sdk.msg.constant;

public enum MsgTypeEnum {
    text, image, audio, file, tip, robot, custom
}
