package com.galvavia.autotel.nim.event

import com.netease.nim.uikit.api.model.main.OnlineStateContentProvider

/**
 * The text the chat shows for an account's online state.
 */
class OnlineStateProvider : OnlineStateContentProvider {

    /**
     * An account with no state (null or empty) reads as offline, not as online.
     */
    override fun getSimpleDisplay(account: String?): String {
        return if (OnlineStateHelper.getOnlineState(account)?.code == OnlineStateCode.Online) "在线" else "离线"
    }

    override fun getDetailDisplay(account: String?): String {
        // Only the detail text tells that an offline account's messages go on to WeChat.
        return if (OnlineStateHelper.getOnlineState(account)?.code == OnlineStateCode.Online) "在线" else "离线，消息将转发到微信"
    }
}
