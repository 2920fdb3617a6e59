/*
 * Stand-in for NetEase NIM's MsgService (com.netease.nimlib.sdk.msg): sending and keeping messages.
 * The messages live on this device, per account and session (see LocalMsgService).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MsgIndexRecord;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.List;

public interface MsgService {
    /** The chatting account that means "no session is open". */
    String MSG_CHATTING_ACCOUNT_NONE = "";

    /** Stores the message as sent, delivers it to its receiver if signed in here, calls back. */
    InvocationFuture<Void> sendMessage(IMMessage message, boolean resend);

    /** Stores a message made on this device; notify calls the receive observers with it. */
    InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify);

    void updateIMMessageStatus(IMMessage message);

    /** Voice to text needs a speech service that can't be had: it always fails. */
    InvocationFuture<String> transVoiceToText(String url, String path, long duration);

    /** The session on screen: its received messages are read at once. */
    void setChattingAccount(String account, SessionTypeEnum sessionType);

    /** The local word filter: no words are configured, so every text passes unchanged. */
    LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement);

    /** The session's last messages, oldest first, at most limit (all when limit is 0 or less). */
    List<IMMessage> queryMessageHistory(String sessionId, SessionTypeEnum sessionType, int limit);

    /** The current account's sessions, the latest first. */
    List<RecentContact> queryRecentContacts();

    int getTotalUnreadCount();

    void clearUnreadCount(String sessionId, SessionTypeEnum sessionType);

    /** Tells the peer that its messages up to this one are read. */
    void sendMessageReceipt(String sessionId, IMMessage message);

    /** The text messages of all sessions that contain the text, one record per session. */
    List<MsgIndexRecord> searchAllSessions(String text);
}
