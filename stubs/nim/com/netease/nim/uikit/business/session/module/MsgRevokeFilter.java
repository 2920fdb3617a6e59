/*
 * Stand-in for NetEase NIM UIKit's MsgRevokeFilter (com.netease.nim.uikit.business.session.module): which messages can not be revoked.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface MsgRevokeFilter {
    boolean shouldIgnore(IMMessage message);
}
