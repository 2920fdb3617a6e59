/*
 * Stand-in for NetEase NIM's MessageBuilder (com.netease.nimlib.sdk.msg): makes the messages the
 * current account sends: text, picture, file, tip (a local notice) and custom ones.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.auth.SignedInAccounts;
import com.netease.nimlib.sdk.msg.attachment.FileAttachment;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.io.File;

public final class MessageBuilder {
    private MessageBuilder() {
    }

    private static IMMessage outgoing(String sessionId, SessionTypeEnum type, MsgTypeEnum msgType) {
        return new IMMessage(null, sessionId, type, msgType, SignedInAccounts.current(),
                MsgDirectionEnum.Out, System.currentTimeMillis());
    }

    public static IMMessage createTextMessage(String sessionId, SessionTypeEnum type, String text) {
        IMMessage message = outgoing(sessionId, type, MsgTypeEnum.text);
        message.setContent(text);
        return message;
    }

    public static IMMessage createImageMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        IMMessage message = outgoing(sessionId, type, MsgTypeEnum.image);
        message.setAttachment(new ImageAttachment(file, displayName));
        return message;
    }

    public static IMMessage createFileMessage(String sessionId, SessionTypeEnum type, File file, String displayName) {
        IMMessage message = outgoing(sessionId, type, MsgTypeEnum.file);
        message.setAttachment(new FileAttachment(file, displayName));
        return message;
    }

    public static IMMessage createTipMessage(String sessionId, SessionTypeEnum type) {
        return outgoing(sessionId, type, MsgTypeEnum.tip);
    }

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum type, MsgAttachment attachment) {
        IMMessage message = outgoing(sessionId, type, MsgTypeEnum.custom);
        message.setAttachment(attachment);
        return message;
    }
}
