/*
 * Stand-in for NetEase NIM's MixPushMessageHandler (com.netease.nimlib.sdk.mixpush): the app's
 * handler of a tapped vendor push notification. The stand-in never pushes, so it is never called.
 */
package com.netease.nimlib.sdk.mixpush;

import android.content.Context;

import java.util.Map;

public interface MixPushMessageHandler {
    /** Returns true when the app handled the tap itself. */
    boolean onNotificationClicked(Context context, Map<String, String> payload);
}
