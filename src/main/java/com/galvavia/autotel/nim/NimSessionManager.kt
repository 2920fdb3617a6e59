/*
 * Sets up the chat UI kit for one-to-one sessions and opens those sessions. init registers view
 * holders for file and custom attachments. It also installs the avatar, forward and revoke
 * handlers, subscribes to revoke notifications and sets the common P2P customization. That
 * customization is one lazily built P2pCustomization shared by every session. It adds the file
 * action and stickers and sends each outgoing message through checkAntiSpam first. startP2pChat
 * passes the same instance to ChatActivity through openSession, so screens opened this way get it
 * even apart from the kit-wide setting.
 */
package com.galvavia.autotel.nim

import android.content.Context
import com.galvavia.autotel.nim.action.FileAction
import com.galvavia.autotel.nim.extension.CustomAttachment
import com.galvavia.autotel.nim.extension.StickerAttachment
import com.galvavia.autotel.nim.viewholder.CustomMsgViewHolder
import com.galvavia.autotel.nim.viewholder.FileMsgViewHolder
import com.galvavia.autotel.ui.message.im.ChatActivity
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nim.uikit.api.wrapper.NimMessageRevokeObserver
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nim.uikit.business.session.module.MsgForwardFilter
import com.netease.nim.uikit.business.session.module.MsgRevokeFilter
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.FileAttachment
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import com.netease.nimlib.sdk.msg.constant.AttachStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.robot.model.RobotAttachment

/**
 * 单聊会话管理
 */
object NimSessionManager {

    /**
     * Each step except observeRevokeMessages replaces a global setting of the UI kit.
     * observeRevokeMessages subscribes a new NimMessageRevokeObserver on each call.
     */
    fun init() {
        registerMsgViewHolders()
        setSessionListener()
        setForwardFilter()
        setRevokeFilter()
        observeRevokeMessages()
        setupSessionCustomizations()
    }

    private fun registerMsgViewHolders() {
        NimUIKit.registerMsgItemViewHolder(FileAttachment::class.java, FileMsgViewHolder::class.java)
        NimUIKit.registerMsgItemViewHolder(CustomAttachment::class.java, CustomMsgViewHolder::class.java)
    }

    private fun setSessionListener() {
        NimUIKit.setSessionListener(SessionEventHandler)
    }

    private fun setForwardFilter() {
        NimUIKit.setMsgForwardFilter(SessionForwardFilter)
    }

    private fun setRevokeFilter() {
        NimUIKit.setMsgRevokeFilter(SessionRevokeFilter)
    }

    private fun observeRevokeMessages() {
        // The true argument registers the observer with the SDK's revoke-message stream rather
        // than unregistering it.
        NIMClient.getService(MsgServiceObserve::class.java)
            .observeRevokeMessage(NimMessageRevokeObserver(), true)
    }

    /**
     * 设置会话界面
     */
    private fun setupSessionCustomizations() {
        NimUIKit.setCommonP2PSessionCustomization(p2pCustomization)
        // Writes back the recent-contacts customization the kit already holds, so the recent list
        // keeps whatever NimUIKitImpl currently returns.
        NimUIKit.setRecentCustomization(NimUIKitImpl.getRecentCustomization())
    }

    /**
     * 启动单聊页面
     * @param context 上下文
     * @param account 通讯标识
     */
    fun startP2pChat(context: Context?, account: String) {
        startP2pChat(context, account, null)
    }

    /**
     * 启动单聊页面（带锚点消息）
     * @param context 上下文
     * @param account 通讯标识
     * @param anchor 锚点消息
     */
    fun startP2pChat(context: Context?, account: String, anchor: IMMessage?) {
        when {
            NimUIKit.getAccount() == account -> {
                openSession(context, account, SessionTypeEnum.P2P, p2pCustomization, anchor)
            }
            else -> {
                openSession(context, account, SessionTypeEnum.P2P, p2pCustomization, anchor)
            }
        }
    }

    /**
     * 检查反垃圾消息
     * @param message 消息
     * @return 是否通过反垃圾检查
     */
    private fun checkAntiSpam(message: IMMessage): Boolean {
        // Checks the text against the SDK's local anti-spam list, passing "**" as the replacement
        // string.
        val localSpam = NIMClient.getService(MsgService::class.java)
            .checkLocalAntiSpam(message.content, "**")

        // A null result maps to operator 0 and falls to the else branch. Operator 1 swaps in the
        // returned content, 2 blocks sending, 3 marks the message for client anti-spam, and every
        // other value sends it unchanged.
        when (localSpam?.operator ?: 0) {
            1 -> {
                // 对消息内容进行反垃圾替换
                message.content = localSpam!!.content
                return true
            }
            2 -> {
                // 不发送
                return false
            }
            3 -> {
                // The message is still sent, but carries the client anti-spam flag.
                message.setClientAntiSpam(true)
                return true
            }
            else -> return true
        }
    }

    // 单聊Session事件处理
    private object SessionEventHandler : SessionEventListener {

        override fun onAvatarClicked(context: Context?, message: IMMessage?) {
            if (message?.msgType == MsgTypeEnum.robot && message.direct == MsgDirectionEnum.In) {
                if ((message.attachment as RobotAttachment).isRobotSend) {
                    return
                }
            }
        }

        override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {
            // 头像长按事件
        }

        override fun onAckMsgClicked(context: Context?, message: IMMessage?) {
            // 消息确认点击
        }
    }

    // 消息转发过滤器
    private object SessionForwardFilter : MsgForwardFilter {
        /**
         * Forwarding is refused for incoming messages whose attachment is still transferring or
         * failed, and for robot messages the robot itself sent. Everything else may be forwarded.
         */
        override fun shouldIgnore(message: IMMessage): Boolean {
            if (message.direct == MsgDirectionEnum.In &&
                (message.attachStatus == AttachStatusEnum.transferring ||
                message.attachStatus == AttachStatusEnum.fail)) {
                return true
            }

            // The null check runs before the cast, because casting a null attachment to the
            // non-null RobotAttachment type would throw.
            if (message.msgType == MsgTypeEnum.robot && message.attachment != null &&
                (message.attachment as RobotAttachment).isRobotSend) {
                return true
            }

            return false
        }
    }

    // 消息撤回过滤器
    private object SessionRevokeFilter : MsgRevokeFilter {
        override fun shouldIgnore(message: IMMessage): Boolean {
            val account = NimUIKit.getAccount()
            // Returns true only when the session id equals the logged-in account, as in a chat
            // with oneself. For example, account "a" in session "a" is ignored, while any other
            // session id is not.
            if (account == message.sessionId) {
                return true
            }
            return false
        }
    }

    // 单聊Session定制化
    private val p2pCustomization: P2pCustomization by lazy {
        // One instance is built on first use and shared by setupSessionCustomizations and every
        // startP2pChat call.
        P2pCustomization().apply {
            val actions = ArrayList<BaseAction>()
            // FileAction is the only extra input action, so the action list holds exactly one
            // entry.
            actions.add(FileAction())
            this.actions = actions
            // Turns on the sticker panel; a chosen sticker's category and item go into
            // createStickerAttachment.
            withSticker = true
        }
    }

    // 单聊Session定制器
    private class P2pCustomization : SessionCustomization() {
        override fun isAllowSendMessage(message: IMMessage): Boolean {
            // Returning false stops the send. checkAntiSpam may also rewrite the message content
            // before it goes out.
            return checkAntiSpam(message)
        }

        override fun createStickerAttachment(category: String, item: String): MsgAttachment? {
            return StickerAttachment(category, item)
        }
    }

    // 打开会话界面
    private fun openSession(context: Context?, account: String, sessionType: SessionTypeEnum,
                          customization: SessionCustomization, anchor: IMMessage?) {
        // Only P2P sessions open ChatActivity; any other session type returns without opening a
        // screen.
        when (sessionType) {
            SessionTypeEnum.P2P -> {
                ChatActivity.start(context, account, customization, anchor)
            }
            else -> {
                // 不支持的会话类型
            }
        }
    }
}
