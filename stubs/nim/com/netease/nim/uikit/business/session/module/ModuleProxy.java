/*
 * Stand-in for NetEase NIM UIKit's ModuleProxy (com.netease.nim.uikit.business.session.module): what the chat screen does for its panels: send a message, react to the input panel.
 */
package com.netease.nim.uikit.business.session.module;

import com.netease.nimlib.sdk.msg.model.IMMessage;

public interface ModuleProxy {
    boolean sendMessage(IMMessage message);

    void onInputPanelExpand();

    void shouldCollapseInputPanel();

    boolean isLongClickEnabled();

    void onItemFooterClick(IMMessage message);
}
