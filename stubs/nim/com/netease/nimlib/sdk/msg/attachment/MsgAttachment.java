/*
 * Stand-in for NetEase NIM's MsgAttachment (com.netease.nimlib.sdk.msg.attachment): what a
 * non-text message carries, written as JSON when sent.
 */
package com.netease.nimlib.sdk.msg.attachment;

import java.io.Serializable;

public interface MsgAttachment extends Serializable {
    String toJson(boolean send);
}
