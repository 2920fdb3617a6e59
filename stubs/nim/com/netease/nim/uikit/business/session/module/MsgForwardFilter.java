/*
 * Stand-in for NetEase NIM UIKit's MsgForwardFilter (com.netease.nim.uikit.business.session.module): which messages can not be forwarded.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgForwardFilter {
    boolean shouldIgnore(IMMessage message);
}
