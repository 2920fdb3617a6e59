/*
 * Part of the stand-in for NetEase NIM (com.netease.nimlib.sdk.msg): the message services on the
 * device. Messages are kept in memory per account and session; a message sent to an account that
 * is signed in on this device is delivered to it (stored in its session with the sender, counted
 * unread unless that session is on screen, and handed to the receive observers), so a conversation
 * can be driven from both sides. Read receipts travel the same way.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.auth.SignedInAccounts;
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.CustomNotification;
import com.netease.nimlib.sdk.msg.model.IMMessage;
import com.netease.nimlib.sdk.msg.model.LocalAntiSpamResult;
import com.netease.nimlib.sdk.msg.model.MessageReceipt;
import com.netease.nimlib.sdk.msg.model.MsgIndexRecord;
import com.netease.nimlib.sdk.msg.model.RecentContact;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class LocalMsgService implements MsgService, MsgServiceObserve {
    public static final LocalMsgService INSTANCE = new LocalMsgService();
    /** The failure code of a message with no session or no signed-in sender. */
    public static final int CODE_NOT_SENT = 414;
    /** The failure code of voice to text: the speech service can't be had. */
    public static final int CODE_NO_SPEECH_SERVICE = 415;

    /** The messages of each account's sessions, by account, then by peer. */
    private final Map<String, Map<String, List<IMMessage>>> sessionsByAccount = new HashMap<>();
    private final Map<String, Map<String, Integer>> unreadByAccount = new HashMap<>();
    private String chattingAccount = MSG_CHATTING_ACCOUNT_NONE;

    private final List<Observer<List<IMMessage>>> receiveObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<List<MessageReceipt>>> receiptObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<CustomNotification>> notificationObservers = new CopyOnWriteArrayList<>();
    private final List<Observer<IMMessage>> revokeObservers = new CopyOnWriteArrayList<>();

    private LocalMsgService() {
    }

    /** Forgets every message (a fresh device). */
    public synchronized void clearAll() {
        sessionsByAccount.clear();
        unreadByAccount.clear();
        chattingAccount = MSG_CHATTING_ACCOUNT_NONE;
    }

    private static String owner() {
        return SignedInAccounts.current();
    }

    private synchronized List<IMMessage> session(String account, String peer) {
        Map<String, List<IMMessage>> sessions = sessionsByAccount.get(account);
        if (sessions == null) {
            sessions = new LinkedHashMap<>();
            sessionsByAccount.put(account, sessions);
        }
        List<IMMessage> messages = sessions.get(peer);
        if (messages == null) {
            messages = new ArrayList<>();
            sessions.put(peer, messages);
        }
        return messages;
    }

    private synchronized void store(String account, IMMessage message) {
        List<IMMessage> messages = session(account, message.getSessionId());
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).isTheSame(message)) {
                messages.set(i, message);
                return;
            }
        }
        messages.add(message);
        boolean counts = message.getDirect() == MsgDirectionEnum.In
                && (message.getConfig() == null || message.getConfig().enableUnreadCount);
        boolean onScreen = account.equals(owner()) && message.getSessionId().equals(chattingAccount);
        if (counts && !onScreen) {
            Map<String, Integer> unread = unreadByAccount.get(account);
            if (unread == null) {
                unread = new HashMap<>();
                unreadByAccount.put(account, unread);
            }
            Integer count = unread.get(message.getSessionId());
            unread.put(message.getSessionId(), count == null ? 1 : count + 1);
        }
    }

    private static <T> void register(List<T> observers, T observer, boolean register) {
        if (observer == null) {
            return;
        }
        if (register) {
            if (!observers.contains(observer)) {
                observers.add(observer);
            }
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Unlike NIM, these observers hear each delivered message at once, on the calling thread, for
     * any signed-in receiver and not only the current account.
     */
    private void notifyReceived(IMMessage message) {
        List<IMMessage> batch = Collections.singletonList(message);
        for (Observer<List<IMMessage>> observer : receiveObservers) {
            observer.onEvent(batch);
        }
    }

    @Override
    public InvocationFuture<Void> sendMessage(IMMessage message, boolean resend) {
        String sender = message.getFromAccount();
        if (sender == null || message.getSessionId() == null || message.getSessionId().isEmpty()
                || !SignedInAccounts.isSignedIn(sender)) {
            message.setStatus(MsgStatusEnum.fail);
            if (sender != null && message.getSessionId() != null) {
                store(sender, message);
            }
            return InvocationFuture.failed(CODE_NOT_SENT);
        }
        message.setStatus(MsgStatusEnum.success);
        store(sender, message);
        String receiver = message.getSessionId();
        if (SignedInAccounts.isSignedIn(receiver) && !receiver.equals(sender)) {
            IMMessage received = message.receivedCopy();
            store(receiver, received);
            notifyReceived(received);
        }
        return InvocationFuture.succeeded(null);
    }

    @Override
    public InvocationFuture<Void> saveMessageToLocal(IMMessage message, boolean notify) {
        String account = owner();
        if (account == null) {
            return InvocationFuture.failed(CODE_NOT_SENT);
        }
        store(account, message);
        if (notify) {
            notifyReceived(message);
        }
        return InvocationFuture.succeeded(null);
    }

    @Override
    public void updateIMMessageStatus(IMMessage message) {
        String account = owner();
        if (account != null) {
            store(account, message);
        }
    }

    @Override
    public InvocationFuture<String> transVoiceToText(String url, String path, long duration) {
        return InvocationFuture.failed(CODE_NO_SPEECH_SERVICE);
    }

    @Override
    public synchronized void setChattingAccount(String account, SessionTypeEnum sessionType) {
        chattingAccount = account == null ? MSG_CHATTING_ACCOUNT_NONE : account;
        if (!chattingAccount.isEmpty()) {
            clearUnreadCount(chattingAccount, sessionType);
        }
    }

    @Override
    public LocalAntiSpamResult checkLocalAntiSpam(String content, String replacement) {
        return new LocalAntiSpamResult(0, content);
    }

    @Override
    public synchronized List<IMMessage> queryMessageHistory(String sessionId, SessionTypeEnum sessionType, int limit) {
        String account = owner();
        if (account == null || sessionId == null) {
            return new ArrayList<>();
        }
        List<IMMessage> messages = session(account, sessionId);
        int from = limit > 0 ? Math.max(0, messages.size() - limit) : 0;
        return new ArrayList<>(messages.subList(from, messages.size()));
    }

    @Override
    public synchronized List<RecentContact> queryRecentContacts() {
        List<RecentContact> contacts = new ArrayList<>();
        String account = owner();
        Map<String, List<IMMessage>> sessions = account == null ? null : sessionsByAccount.get(account);
        if (sessions == null) {
            return contacts;
        }
        for (Map.Entry<String, List<IMMessage>> entry : sessions.entrySet()) {
            List<IMMessage> messages = entry.getValue();
            if (messages.isEmpty()) {
                continue;
            }
            IMMessage last = messages.get(messages.size() - 1);
            contacts.add(new RecentContact(entry.getKey(), last.getSessionType(), last, unread(account, entry.getKey())));
        }
        Collections.sort(contacts, (a, b) -> Long.compare(b.getTime(), a.getTime()));
        return contacts;
    }

    private synchronized int unread(String account, String sessionId) {
        Map<String, Integer> unread = unreadByAccount.get(account);
        Integer count = unread == null ? null : unread.get(sessionId);
        return count == null ? 0 : count;
    }

    @Override
    public synchronized int getTotalUnreadCount() {
        Map<String, Integer> unread = owner() == null ? null : unreadByAccount.get(owner());
        int total = 0;
        if (unread != null) {
            for (int count : unread.values()) {
                total += count;
            }
        }
        return total;
    }

    @Override
    public synchronized void clearUnreadCount(String sessionId, SessionTypeEnum sessionType) {
        Map<String, Integer> unread = owner() == null ? null : unreadByAccount.get(owner());
        if (unread != null) {
            unread.remove(sessionId);
        }
    }

    @Override
    public void sendMessageReceipt(String sessionId, IMMessage message) {
        String reader = owner();
        if (reader == null || message == null || !SignedInAccounts.isSignedIn(sessionId)) {
            return;
        }
        synchronized (this) {
            for (IMMessage sent : session(sessionId, reader)) {
                if (sent.getDirect() == MsgDirectionEnum.Out && sent.getTime() <= message.getTime()) {
                    sent.setRemoteRead(true);
                }
            }
        }
        List<MessageReceipt> receipts = Collections.singletonList(new MessageReceipt(reader, message.getTime()));
        for (Observer<List<MessageReceipt>> observer : receiptObservers) {
            observer.onEvent(receipts);
        }
    }

    @Override
    public synchronized List<MsgIndexRecord> searchAllSessions(String text) {
        List<MsgIndexRecord> records = new ArrayList<>();
        String account = owner();
        Map<String, List<IMMessage>> sessions = account == null ? null : sessionsByAccount.get(account);
        if (sessions == null || text == null || text.isEmpty()) {
            return records;
        }
        for (List<IMMessage> messages : sessions.values()) {
            IMMessage latest = null;
            int count = 0;
            for (IMMessage message : messages) {
                if (message.getMsgType() == MsgTypeEnum.text && message.getContent() != null
                        && message.getContent().contains(text)) {
                    latest = message;
                    count++;
                }
            }
            if (latest != null) {
                records.add(new MsgIndexRecord(latest, count, text));
            }
        }
        return records;
    }

    @Override
    public void observeReceiveMessage(Observer<List<IMMessage>> observer, boolean register) {
        register(receiveObservers, observer, register);
    }

    @Override
    public void observeMessageReceipt(Observer<List<MessageReceipt>> observer, boolean register) {
        register(receiptObservers, observer, register);
    }

    /**
     * Nothing here fires custom notifications or revoked messages, so these two observer lists are
     * never called, unlike NIM, which calls them on such events.
     */
    @Override
    public void observeCustomNotification(Observer<CustomNotification> observer, boolean register) {
        register(notificationObservers, observer, register);
    }

    @Override
    public void observeRevokeMessage(Observer<IMMessage> observer, boolean register) {
        register(revokeObservers, observer, register);
    }
}
