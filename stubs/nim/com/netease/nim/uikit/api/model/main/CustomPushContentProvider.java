/*
 * Stand-in for NetEase NIM UIKit's CustomPushContentProvider (com.netease.nim.uikit.api.model.main): the push text and payload the app gives each message it sends.
 */
package com.netease.nim.uikit.api.model.main;

import com.netease.nimlib.sdk.msg.model.IMMessage;

import java.util.Map;

public interface CustomPushContentProvider {
    String getPushContent(IMMessage message);

    Map<String, Object> getPushPayload(IMMessage message);
}
