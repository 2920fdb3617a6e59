/*
 * Stand-in for NetEase NIM UIKit's SessionEventListener (com.netease.nim.uikit.api.model.session): what happens when a message's sender (its avatar) is tapped or held, or its read mark is tapped.
 */
package com.netease.nim.uikit.api.model.session;

import android.content.Context;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface SessionEventListener {
    void onAvatarClicked(Context context, IMMessage message);

    void onAvatarLongClicked(Context context, IMMessage message);

    void onAckMsgClicked(Context context, IMMessage message);
}
