/*
 * Stand-in for NetEase NIM's NIMClient (com.netease.nimlib.sdk): the SDK's entry. init keeps the
 * options and signs in the saved account; getService hands out the message services, which keep
 * the messages on the device; the notification switch and settings are kept for the messages
 * received.
 */
package com.netease.nimlib.sdk;

import android.content.Context;

import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.auth.SignedInAccounts;
import com.netease.nimlib.sdk.msg.LocalMsgService;

public final class NIMClient {
    private static SDKOptions options = new SDKOptions();
    private static boolean notificationEnabled;

    private NIMClient() {
    }

    public static void init(Context appContext, LoginInfo loginInfo, SDKOptions sdkOptions) {
        if (sdkOptions != null) {
            options = sdkOptions;
        }
        if (loginInfo != null) {
            SignedInAccounts.signIn(loginInfo);
        }
    }

    /**
     * Any service but the message ones throws here; NIM serves its other services too.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> service) {
        if (service.isInstance(LocalMsgService.INSTANCE)) {
            return (T) LocalMsgService.INSTANCE;
        }
        throw new IllegalArgumentException("no such NIM service: " + service.getName());
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        options.statusBarNotificationConfig = config;
    }
}
