/*
 * Stand-in for NetEase NIM UIKit's NimMessageRevokeObserver (com.netease.nim.uikit.api.wrapper):
 * adds a notice to the session of a revoked message, unless the revoke filter keeps it.
 */
package com.netease.nim.uikit.api.wrapper;

import com.netease.nim.uikit.business.session.module.MsgRevokeFilter;
import com.netease.nim.uikit.impl.NimUIKitImpl;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.msg.MessageBuilder;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class NimMessageRevokeObserver implements Observer<IMMessage> {
    @Override
    public void onEvent(IMMessage revoked) {
        MsgRevokeFilter filter = NimUIKitImpl.getMsgRevokeFilter();
        if (revoked == null || (filter != null && filter.shouldIgnore(revoked))) {
            return;
        }
        IMMessage notice = MessageBuilder.createTipMessage(revoked.getSessionId(), revoked.getSessionType());
        notice.setContent("撤回了一条消息");
        notice.setStatus(MsgStatusEnum.success);
        NIMClient.getService(MsgService.class).saveMessageToLocal(notice, true);
    }
}
