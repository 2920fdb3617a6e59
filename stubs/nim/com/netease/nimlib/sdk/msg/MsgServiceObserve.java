/*
 * Stand-in for NetEase NIM's MsgServiceObserve (com.netease.nimlib.sdk.msg): the observers of
 * received messages, read receipts, custom notifications and revoked messages (register true adds
 * one, false removes it).
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;

import java.util.List;

public interface MsgServiceObserve {
    void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register);

    void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register);

    void observeCustomNotification(Observer<CustomNotification> observer, boolean register);

    void observeRevokeMessage(Observer<IMMessage> observer, boolean register);
}
