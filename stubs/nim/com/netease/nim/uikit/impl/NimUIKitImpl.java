/*
 * Stand-in for NetEase NIM UIKit's NimUIKitImpl (com.netease.nim.uikit.impl): what the kit holds:
 * its options, the account, the app's listeners, filters, providers and customizations, and the
 * view holder registered for each kind of attachment; and the profiles that the NIM server holds,
 * seeded from profiles.json beside it.
 */
package com.netease.nim.uikit.impl;

import android.content.Context;

import com.netease.nim.uikit.api.UIKitOptions;
import com.netease.nim.uikit.api.model.contact.ContactChangedObservable;
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider;
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObservable;
import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider;
import com.netease.nim.uikit.api.model.recent.RecentCustomization;
import com.netease.nim.uikit.api.model.session.SessionCustomization;
import com.netease.nim.uikit.api.model.session.SessionEventListener;
import com.netease.nim.uikit.api.model.user.UserInfoObservable;
import com.netease.nim.uikit.api.model.user.UserInfoProvider;
import com.netease.nim.uikit.business.session.module.MsgForwardFilter;
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase;
import com.netease.nimlib.sdk.msg.attachment.ImageAttachment;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;

public final class NimUIKitImpl {
    private static Context context;
    private static UIKitOptions options = new UIKitOptions();
    private static SessionEventListener sessionListener;
    private static MsgForwardFilter msgForwardFilter;
    private static MsgRevokeFilter msgRevokeFilter;
    private static SessionCustomization commonP2PCustomization;
    private static RecentCustomization recentCustomization = new RecentCustomization();
    private static CustomPushContentProvider customPushContentProvider;
    private static OnlineStateContentProvider onlineStateContentProvider;
    private static final OnlineStateChangeObservable onlineStateChangeObservable = new OnlineStateChangeObservable();
    private static final ContactChangedObservable contactChangedObservable = new ContactChangedObservable();
    private static final UserInfoObservable userInfoObservable = new UserInfoObservable();
    /**
     * The profiles that the NIM server holds (profiles.json: the WeChat visitors', with the visitor's id
     * as the extension); any other account's name is the account, without avatar or extension.
     */
    private static final Map<String, NimUserInfo> profiles = readProfiles();
    private static final UserInfoProvider userInfoProvider = account ->
            account == null || account.isEmpty() ? null
                    : profiles.containsKey(account) ? profiles.get(account) : new NimUserInfo(account, account, null, null);
    private static final Map<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> viewHolders =
            new LinkedHashMap<>();

    private NimUIKitImpl() {
    }

    public static void init(Context appContext, UIKitOptions kitOptions) {
        context = appContext.getApplicationContext();
        if (kitOptions != null) {
            options = kitOptions;
        }
    }

    public static Context getContext() {
        return context;
    }

    public static UIKitOptions getOptions() {
        return options;
    }

    public static SessionEventListener getSessionListener() {
        return sessionListener;
    }

    public static void setSessionListener(SessionEventListener listener) {
        sessionListener = listener;
    }

    public static MsgForwardFilter getMsgForwardFilter() {
        return msgForwardFilter;
    }

    public static void setMsgForwardFilter(MsgForwardFilter filter) {
        msgForwardFilter = filter;
    }

    public static MsgRevokeFilter getMsgRevokeFilter() {
        return msgRevokeFilter;
    }

    public static void setMsgRevokeFilter(MsgRevokeFilter filter) {
        msgRevokeFilter = filter;
    }

    public static SessionCustomization getCommonP2PCustomization() {
        return commonP2PCustomization;
    }

    public static void setCommonP2PSessionCustomization(SessionCustomization customization) {
        commonP2PCustomization = customization;
    }

    public static RecentCustomization getRecentCustomization() {
        return recentCustomization;
    }

    public static void setRecentCustomization(RecentCustomization customization) {
        recentCustomization = customization;
    }

    public static CustomPushContentProvider getCustomPushContentProvider() {
        return customPushContentProvider;
    }

    /** Online states are shown once the app has given a provider of their text. */
    public static boolean enableOnlineState() {
        return onlineStateContentProvider != null;
    }

    public static OnlineStateContentProvider getOnlineStateContentProvider() {
        return onlineStateContentProvider;
    }

    public static void setOnlineStateContentProvider(OnlineStateContentProvider provider) {
        onlineStateContentProvider = provider;
    }

    public static OnlineStateChangeObservable getOnlineStateChangeObservable() {
        return onlineStateChangeObservable;
    }

    public static ContactChangedObservable getContactChangedObservable() {
        return contactChangedObservable;
    }

    public static UserInfoObservable getUserInfoObservable() {
        return userInfoObservable;
    }

    public static UserInfoProvider getUserInfoProvider() {
        return userInfoProvider;
    }

    private static Map<String, NimUserInfo> readProfiles() {
        Map<String, NimUserInfo> read = new LinkedHashMap<>();
        try (java.util.Scanner in = new java.util.Scanner(NimUIKitImpl.class.getResourceAsStream("profiles.json"), "UTF-8")) {
            JSONArray array = new JSONArray(in.useDelimiter("\\A").next());
            for (int i = 0; i < array.length(); i++) {
                JSONObject profile = array.getJSONObject(i);
                String account = profile.getString("account");
                read.put(account, new NimUserInfo(account, profile.getString("name"),
                        profile.optString("avatar", null), profile.optString("extension", null)));
            }
        } catch (JSONException e) {
            throw new IllegalStateException("profiles.json", e);
        }
        return read;
    }

    public static void registerMsgItemViewHolder(Class<? extends MsgAttachment> attachment,
                                                 Class<? extends MsgViewHolderBase> viewHolder) {
        viewHolders.put(attachment, viewHolder);
    }

    /**
     * The holder registered for the attachment's class, else for a class it extends (but a picture
     * keeps the picture holder unless one is registered for pictures), else null.
     */
    public static Class<? extends MsgViewHolderBase> getMsgItemViewHolder(MsgAttachment attachment) {
        if (attachment == null) {
            return null;
        }
        Class<? extends MsgViewHolderBase> exact = viewHolders.get(attachment.getClass());
        if (exact != null) {
            return exact;
        }
        if (attachment instanceof ImageAttachment) {
            return null;
        }
        for (Map.Entry<Class<? extends MsgAttachment>, Class<? extends MsgViewHolderBase>> entry : viewHolders.entrySet()) {
            if (entry.getKey().isInstance(attachment)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
