/*
 * Stand-in for NetEase NIM's NIMPushClient (com.netease.nimlib.sdk.mixpush): vendor push, a host
 * service that is not rebuilt. It accepts the app's handler and never pushes.
 */
package com.netease.nimlib.sdk.mixpush;

public final class NIMPushClient {
    private static MixPushMessageHandler handler;

    private NIMPushClient() {
    }

    public static void registerMixPushMessageHandler(MixPushMessageHandler messageHandler) {
        handler = messageHandler;
    }
}
