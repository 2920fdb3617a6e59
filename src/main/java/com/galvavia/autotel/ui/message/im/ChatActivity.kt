/*
 * Runs a one-to-one chat screen on the NIM UI kit: onCreate reads the contact id and optional
 * session customization from the launching intent, builds a message list panel and an input panel
 * around one shared Container, then registers observers for incoming messages, read receipts,
 * custom notifications, contact and user-info changes and online state. Outgoing messages come
 * back through sendMessage, which either stores a local tip when the customization refuses them or
 * stamps them with the shared remoteExtension map, message config and push content before sending.
 * refreshHeader fills that map and wires the title action and avatar clicks. onDestroy passes
 * false to the same three registration helpers that onCreate called with true.
 */
package com.galvavia.autotel.ui.message.im

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.os.Bundle
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Toast
import com.alibaba.fastjson.JSON
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.nim.action.ImageAction
import com.galvavia.autotel.nim.event.OnlineState
import com.galvavia.autotel.nim.event.OnlineStateCode
import com.galvavia.autotel.nim.event.OnlineStateHelper
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.autotel.ui.mm.WechatVisitorActivity
import com.galvavia.display.ITimeRangeDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.model.contact.ContactChangedObserver
import com.netease.nim.uikit.api.model.main.CustomPushContentProvider
import com.netease.nim.uikit.api.model.main.OnlineStateChangeObserver
import com.netease.nim.uikit.api.model.session.SessionCustomization
import com.netease.nim.uikit.api.model.session.SessionEventListener
import com.netease.nim.uikit.api.model.user.UserInfoObserver
import com.netease.nim.uikit.business.session.actions.BaseAction
import com.netease.nim.uikit.business.session.module.Container
import com.netease.nim.uikit.business.session.module.ModuleProxy
import com.netease.nim.uikit.business.session.module.input.InputPanel
import com.netease.nim.uikit.business.session.module.list.MessageListPanelEx
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.common.util.sys.ScreenUtil
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.RequestCallback
import com.netease.nimlib.sdk.msg.MessageBuilder
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.constant.MsgStatusEnum
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum
import com.netease.nimlib.sdk.msg.model.CustomMessageConfig
import com.netease.nimlib.sdk.msg.model.CustomNotification
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MessageReceipt
import com.netease.nimlib.sdk.uinfo.model.NimUserInfo
import com.netease.nimlib.sdk.uinfo.model.UserInfo
import java.io.Serializable

class ChatActivity : AtcBaseActivity(), ModuleProxy {
    /**
     * Read lazily, so the intent is consulted on first use; null if the launcher omitted the
     * extra.
     */
    private val sessionId by lazy { intent.getStringExtra(Launcher.EXTRA_CONTACT_ID) }
    /**
     * Null when the extra is missing or not a SessionCustomization; isSendAllowed dereferences it
     * with !!, so sending needs it present.
     */
    private val customization by lazy {
        intent.getSerializableExtra(Launcher.EXTRA_SESSION_CUSTOMIZATION) as? SessionCustomization
    }
    /**
     * Fixed to P2P; the Container and setChattingAccount in onResume both take this value.
     */
    private val sessionType by lazy { SessionTypeEnum.P2P }
    /**
     * handleCustomNotification returns at once while this is false, so typing notices are only
     * shown when it is true.
     */
    private var showTyping: Boolean = false
    /**
     * Built once by registerUserInfoObserver and kept, so unregistering removes the same instance
     * that was registered.
     */
    private var userInfoObserver: UserInfoObserver? = null
    private var inputPanel: InputPanel? = null
    private var messageListPanel: MessageListPanelEx? = null

    /**
     * The extension field of the contact's NimUserInfo; null if the provider returns nothing or
     * another UserInfo type. Computed once, so later profile changes do not update it.
     */
    private val guestId by lazy {
        NimUIKit.getUserInfoProvider().getUserInfo(sessionId).let {
            (it as? NimUserInfo)?.extension
        }
    }

    /**
     * Queries CrmApi with the contact id and the current user's id; the callback runs only for a
     * non-null result, a null success is dropped silently, and errors show a message that includes
     * the code.
     */
    private fun fetchUserInfo(id: String?, callback: (Info: ITimeRangeDisplayable) -> Unit) {
        CrmApi.getInstance().removeCustomerFromGroup(id, User.getInstance().id, object : ResponseCallback<ITimeRangeDisplayable> {
            override fun onSuccess(d: ITimeRangeDisplayable?) {
                if (d != null) callback.invoke(d)
            }

            override fun onError(code: Int, message: String?) {
                showMessage("获取用户信息失败：$message($code)")
            }
        })
    }


    /**
     * Contact observer
     */
    private var contactObserver: ContactChangedObserver = object : ContactChangedObserver {
        // All four callbacks recompute the title for sessionId whatever accounts changed, since
        // any contact or blacklist change can alter the displayed name.
        override fun onAddedOrUpdatedFriends(accounts: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onDeletedFriends(accounts: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onAddUserToBlackList(account: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }

        override fun onRemoveUserFromBlackList(account: List<String>) {
            setTitle(UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P))
        }
    }
    private fun openCompanyPage(companyId: Long, companyName: String, senderName: String) {
        CompanyActivity.start(this, companyId, companyName, senderName)
    }
    /**
     * The visitor page gets the given id and the contact's avatar, which is null when the user
     * info is not a NimUserInfo.
     */
    private fun openVisitorPage(it: String) {
        val info = NimUIKit.getUserInfoProvider().getUserInfo(sessionId)
        WechatVisitorActivity.launchByVid(this@ChatActivity, it, (info as? NimUserInfo)?.avatar, true)
    }

    /**
     * Runs from onCreate and again when the contact's user info changes. Besides the title it
     * refills remoteExtension, which prepareMessage attaches to each outgoing message, so messages
     * carry the guest, employee and company ids from the latest refresh.
     */
    private fun refreshHeader() {
        val name = UserInfoHelper.getUserTitleName(sessionId, SessionTypeEnum.P2P)
        setTitle(name)
        // Stored even when null, so the key is always present in the extension.
        remoteExtension["guestId"] = guestId
        remoteExtension["employeeId"] = User.getInstance().id
        remoteExtension["companyId"] = User.getInstance().companyId
        // A blank or null guestId leaves the nav bar action and the avatar listener untouched.
        guestId?.run {
            if (this.trim().isNotEmpty()) {
                setNavBarVisible(true)
                setPrimaryActionClickListener {
                    openVisitorPage(this)
                }
                // The session listener is set on NimUIKit itself, replacing whatever listener was
                // set before; only incoming messages' avatars open the visitor page.
                NimUIKit.setSessionListener(object : SessionEventListener {
                    override fun onAvatarClicked(context: Context?, message: IMMessage?) {
                        if (message?.direct == MsgDirectionEnum.In) {
                            openVisitorPage(this@run)
                        }
                    }

                    override fun onAckMsgClicked(context: Context?, message: IMMessage?) {

                    }

                    override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {

                    }

                })
            }
        }
        // Unlike the block above, this runs for any non-null guestId, blank included. When the CRM
        // answer arrives it replaces both the title action and the avatar listener, so the company
        // page takes over from the visitor page.
        guestId?.run {
            fetchUserInfo(this) { info ->
                if (info.endTime == null) {
                    return@fetchUserInfo
                }
                if (TextUtils.isEmpty(info.name)) {
                    return@fetchUserInfo
                }
                val companyId = info.startTime!!
                val companyName = info.name!!
                setPrimaryActionClickListener {
                    // name is the title captured when refreshHeader ran, not re-read at click
                    // time.
                    openCompanyPage(companyId, companyName, name)
                }
                NimUIKit.setSessionListener(object : SessionEventListener {
                    override fun onAvatarClicked(context: Context?, message: IMMessage?) {
                        if (message?.direct == MsgDirectionEnum.In)
                            openCompanyPage(companyId, companyName, name)
                    }

                    override fun onAckMsgClicked(context: Context?, message: IMMessage?) {

                    }

                    override fun onAvatarLongClicked(context: Context?, message: IMMessage?) {

                    }

                })
            }
        }
    }

    /**
     * Throws on the !! when the activity was started without a customization.
     */
    private fun isSendAllowed(message: IMMessage): Boolean {
        return customization!!.isAllowSendMessage(message)
    }

    /**
     * 消息接收观察者
     */
    private var messageObserver: Observer<List<IMMessage>> = object : Observer<List<IMMessage>> {
        // Null or empty batches are ignored; any other batch goes to the list panel and a read
        // receipt is sent right after.
        override fun onEvent(messages: List<IMMessage>?) {
            if (messages == null || messages.isEmpty()) {
                return
            }
            messageListPanel?.onIncomingMessage(messages)
            // 发送已读回执
            sendReadReceipt()
        }
    }
    /**
     * 已读回执观察者
     */
    private val receiptObserver: Observer<List<MessageReceipt>> = object : Observer<List<MessageReceipt>> {
        // The receipts themselves are not inspected; the list panel re-reads receipt state on its
        // own.
        override fun onEvent(messages: List<MessageReceipt>?) {
            receiveReceipt()
        }
    }
    /**
     * 发送已读回执
     */
    private fun sendReadReceipt() {
        messageListPanel?.sendReceipt()
    }

    private fun receiveReceipt() {
        messageListPanel?.receiveReceipt()
    }

    /**
     * Relays a text version of a sent message through the CRM API only when the contact is not
     * online. Text content wins first; an audio message is transcribed, falling back to the voice
     * placeholder on a null result or failure; image and file get fixed placeholders; any other
     * type sends nothing.
     */
    private fun forwardMessageContent(message: IMMessage) {
        val state = OnlineStateHelper.getOnlineState(sessionId)
        if (!isOnline(state)) {
            // 不在线，则发送提示消息
            if (message.content != null) {
                sendTipText(message.content)
            } else if (message.msgType == MsgTypeEnum.audio) {
                // The cast relies on audio-type messages carrying an AudioAttachment.
                val audioAttachment = message.attachment as AudioAttachment
                val uri = audioAttachment.url
                val filePath = audioAttachment.path
                NIMClient.getService(MsgService::class.java).transVoiceToText(uri, filePath, audioAttachment.duration).setCallback(
                        object : RequestCallback<String> {
                            override fun onSuccess(param: String?) {
                                sendTipText(param ?: "[语音]")
                            }

                            override fun onFailed(code: Int) {
                                sendTipText("[语音]")
                            }

                            // On an exception no tip is sent at all.
                            override fun onException(exception: Throwable?) {
                            }
                        })

            } else if (message.msgType == MsgTypeEnum.image) {
                sendTipText("[图片]")
            } else if (message.msgType == MsgTypeEnum.file) {
                sendTipText("[文件]")
            }
        }
    }

    /**
     * Does nothing when guestId is null; the null callback means the CRM result is not observed.
     */
    private fun sendTipText(params: String) {
        guestId?.let {
            CrmApi.getInstance().sendGuestMessage(it, params, null)
        }
    }

    /**
     * A missing state counts as offline, so a contact with no known state still gets relayed tips.
     */
    private fun isOnline(state: OnlineState?): Boolean {
        return null != state && state.code !== OnlineStateCode.Offline
    }

    /**
     * One map shared by all outgoing messages through prepareMessage; refreshHeader overwrites its
     * entries.
     */
    private val remoteExtension = HashMap<String, Any?>()
    /**
     * Always returns true. Either the refused-message tip or the prepared message is shown in the
     * list and passed to forwardMessageContent.
     */
    override fun sendMessage(message: IMMessage): Boolean {
        // 发送前，将个人用户信息添加到消息的remoteExtension字段
        val requestMessage: IMMessage
        // A refused message is never sent; a local tip marked successful is saved in its place
        // without notifying observers.
        if (!isSendAllowed(message)) {
            val tip = MessageBuilder.createTipMessage(message.sessionId, message.sessionType)
            tip.content = "该消息无法发送"
            tip.status = MsgStatusEnum.success
            NIMClient.getService(MsgService::class.java).saveMessageToLocal(tip, false)
            requestMessage = tip
        } else {
            requestMessage = prepareMessage(message)
            attachPushContent(requestMessage)
            // message and requestMessage are the same object here, because prepareMessage returns
            // its argument after setting fields on it.
            NIMClient.getService(MsgService::class.java).sendMessage(message, false).setCallback(object : RequestCallback<Void> {
                override fun onSuccess(param: Void?) {

                }

                override fun onFailed(code: Int) {
                    handleSendFailure(code, requestMessage)
                }

                override fun onException(exception: Throwable) {
                }
            })
        }
        // The list shows the message right away, before the send callback reports success or
        // failure.
        messageListPanel?.onMsgSend(requestMessage)
        forwardMessageContent(requestMessage)
        return true
    }

    /**
     * Only code 7101 gets handling; any other failure code leaves the message as the SDK marked
     * it.
     */
    private fun handleSendFailure(code: Int, requestMessage: IMMessage) {
        // 7101：已被对方拉黑
        if (code == 7101) {
            // 将消息标记为已发送，并在本地插入一条黑名单提示
            requestMessage.status = MsgStatusEnum.success
            NIMClient.getService(MsgService::class.java).updateIMMessageStatus(requestMessage)
            messageListPanel?.refreshMessageList()

            val blackTipMessage = MessageBuilder.createTipMessage(requestMessage.sessionId, requestMessage.sessionType)
            blackTipMessage.content = getString(R.string.black_list_send_tip)
            blackTipMessage.status = MsgStatusEnum.success
            val config = CustomMessageConfig()
            // Keeps the local blacklist tip from raising the session's unread count.
            config.enableUnreadCount = false
            blackTipMessage.config = config
            NIMClient.getService(MsgService::class.java).saveMessageToLocal(blackTipMessage, true)
        }
    }
    /**
     * Sets fields on the passed message and returns that same instance.
     */
    private fun prepareMessage(message: IMMessage): IMMessage {
        message.remoteExtension = remoteExtension
        message.config = messageConfig
        return message
    }

    /**
     * Provider values only override when present: content must be non-empty and the payload
     * non-null, otherwise the message keeps its defaults.
     */
    private fun attachPushContent(message: IMMessage) {
        val provider: CustomPushContentProvider? = NimUIKitImpl.getCustomPushContentProvider()
        if (provider != null) {
            val content: String? = provider.getPushContent(message)
            val payload: Map<String, Any>? = provider.getPushPayload(message)
            if (!TextUtils.isEmpty(content)) {
                message.pushContent = content
            }
            if (payload != null) {
                message.pushPayload = payload
            }
        }
    }

    override fun onInputPanelExpand() {
        // Assumes onCreate already built the list panel; the !! throws otherwise.
        messageListPanel!!.scrollToBottom()
    }

    override fun shouldCollapseInputPanel() {
        inputPanel!!.collapse(false)
    }

    /**
     * Long-click menus are disabled while the input panel is recording audio.
     */
    override fun isLongClickEnabled(): Boolean {
        return !inputPanel!!.isRecording
    }

    override fun onItemFooterClick(message: IMMessage) {
    }

    /**
     * The same flag drives user-info, custom-notification and contact observers, so true and false
     * calls pair up.
     */
    private fun registerObservers(register: Boolean) {
        if (register) {
            registerUserInfoObserver()
        } else {
            unregisterUserInfoObserver()
        }
        NIMClient.getService(MsgServiceObserve::class.java).observeCustomNotification(customNotificationObserver
                , register)
        NimUIKit.getContactChangedObservable().registerObserver(contactObserver, register)
    }

    private fun registerOnlineObserver(register: Boolean) {
        // Skipped when the kit disables online state; refreshOnlineState makes the same check, so
        // registration and unregistration stay paired.
        if (!NimUIKitImpl.enableOnlineState()) {
            return
        }
        NimUIKitImpl.getOnlineStateChangeObservable().registerOnlineStateChangeListeners(onlineStateObserver, register)
    }

    private var onlineStateObserver: OnlineStateChangeObserver = object : OnlineStateChangeObserver {
        // Only a change that includes this chat's contact triggers a subtitle refresh.
        override fun onlineStateChange(accounts: Set<String>) {
            // 更新指定帐号
            if (accounts.contains(sessionId)) {
                refreshOnlineState()
            }
        }
    }

    private fun refreshOnlineState() {
        if (!NimUIKitImpl.enableOnlineState()) {
            return
        }
        // The subtitle comes from the kit's content provider; with no navigation bar nothing is
        // shown.
        val detailDisplay: String? = NimUIKitImpl.getOnlineStateContentProvider().getDetailDisplay(sessionId)
        val bar = navigationBar
        bar?.setSubTitle(detailDisplay)
    }

    /**
     * 监听自定义通知
     */
    private var customNotificationObserver: Observer<CustomNotification> = object : Observer<CustomNotification> {
        override fun onEvent(notification: CustomNotification) {
            // Notifications for other sessions or non-P2P sessions are ignored.
            if (notification.sessionId != sessionId || notification.sessionType != SessionTypeEnum.P2P) {
                return
            }
            handleCustomNotification(notification)
        }
    }

    private fun registerUserInfoObserver() {
        if (userInfoObserver == null) {
            userInfoObserver = object : UserInfoObserver {
                override fun onUserInfoChanged(accounts: List<String>) {
                    if (accounts.contains(sessionId)) {
                        refreshHeader()
                    }
                }
            }
        }
        // Registered each time this runs, reusing the single stored observer.
        NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, true)
    }

    private fun unregisterUserInfoObserver() {
        // Nothing to remove if the observer was never created.
        if (userInfoObserver != null) {
            NimUIKit.getUserInfoObservable().registerObserver(userInfoObserver, false)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflated without a parent so the whole view becomes the content view and the panels can
        // look up their children in it.
        val content = layoutInflater.inflate(R.layout.activity_chatting, null)
        setContentView(content)
        // Option buttons are added only when a customization arrived with the intent.
        if (customization != null) {
            addOptionButtons(this, customization!!.buttons)
        }
        val anchor: IMMessage? = intent.getSerializableExtra(Launcher.EXTRA_CHAT_ANCHOR) as? IMMessage

        // container
        val container = Container(this, sessionId, sessionType, this)

        // On a new instance the panels are null and get constructed; reload applies only when a
        // panel already exists.
        if (messageListPanel == null) {
            messageListPanel = MessageListPanelEx(container, content, anchor, false, false)
        } else {
            messageListPanel?.reload(container, anchor)
        }

        // 输入面板
        if (inputPanel == null) {
            inputPanel = InputPanel(container, content, buildActions())
            inputPanel?.setCustomization(customization)
        } else {
            inputPanel?.reload(container, customization)
        }
        // Observers are registered after both panels exist, so incoming events always find a panel
        // to update.
        registerObservers(true)
        if (customization != null) {
            messageListPanel?.setChattingBackground(customization!!.backgroundUri, customization!!.backgroundColor)
        }
        // refreshHeader fills remoteExtension before the user can send anything.
        refreshHeader()
        refreshOnlineState()
        registerMessageObservers(true)
        registerOnlineObserver(true)

    }

    override fun onPause() {
        super.onPause()
        // Clears the chatting account that onResume set, so the SDK stops treating this session as
        // open while paused.
        NIMClient.getService(MsgService::class.java).setChattingAccount(MsgService.MSG_CHATTING_ACCOUNT_NONE,
                SessionTypeEnum.None)
        inputPanel?.onPause()
        messageListPanel?.onPause()
    }

    override fun onResume() {
        super.onResume()
        messageListPanel?.onResume()
        NIMClient.getService(MsgService::class.java).setChattingAccount(sessionId, sessionType)
        // Volume keys adjust the voice-call stream while this screen is in front.
        setVolumeControlStream(AudioManager.STREAM_VOICE_CALL)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registrations made in onCreate with false, then releases both panels.
        registerObservers(false)
        registerOnlineObserver(false)
        messageListPanel?.onDestroy()
        registerMessageObservers(false)
        inputPanel?.onDestroy()
    }

    private fun registerMessageObservers(register: Boolean) {
        val service = NIMClient.getService(MsgServiceObserve::class.java)
        service.observeReceiveMessage(messageObserver, register)
        // The receipt observer follows the kit option, so the same option must hold at unregister
        // time for the pair to match.
        if (NimUIKitImpl.getOptions().shouldHandleReceipt) {
            service.observeMessageReceipt(receiptObserver, register)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results go to the input panel first, then to the customization if one exists.
        inputPanel?.onActivityResult(requestCode, resultCode, data)
        customization?.onActivityResult(this, requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        // Back first collapses an open input panel, then lets the list panel consume it, and only
        // then finishes the activity.
        if (inputPanel?.collapse(true) == true) {
            return
        }
        if (messageListPanel?.onBackPressed() == true) {
            return
        }
        super.onBackPressed()
    }

    private fun handleCustomNotification(notification: CustomNotification) {
        if (!showTyping) {
            return
        }
        val command = notification.content
        try {
            // Content is parsed as JSON; an id of 1 shows the typing toast, any other id shows the
            // raw command. A missing id takes the else branch, as getIntValue yields 0 for it, and
            // unparseable content is swallowed.
            val obj = JSON.parseObject(command)
            when (obj.getIntValue("id")) {
                1 ->                     // 正在输入通知
                    Toast.makeText(this@ChatActivity, "对方正在输入...", Toast.LENGTH_LONG).show()
                else ->                     // 其他自定义通知
                    Toast.makeText(this@ChatActivity, "command: $command", Toast.LENGTH_SHORT).show()
            }
        } catch (e: Exception) {
        }
    }

    /**
     * toolbar
     */
    private fun addOptionButtons(
            activity: AtcBaseActivity,
            buttons: List<SessionCustomization.OptionsButton>?) {
        // Nothing is added for a null or empty list, or when there is no navigation bar or
        // toolbar.
        if (buttons == null || buttons.isEmpty()) {
            return
        }
        val bar = navigationBar ?: return
        val toolbar: Toolbar = bar.mToolbar ?: return
        val context: Context = activity
        val view = LayoutInflater.from(context).inflate(R.layout.nim_action_bar_custom_view, null) as LinearLayout
        val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        for (clickButton in buttons) {
            val button = ImageView(context)
            button.setImageResource(clickButton.iconId)
            button.setBackgroundResource(R.drawable.nim_nim_action_bar_button_selector)
            button.setPadding(ScreenUtil.dip2px(10f), 0, ScreenUtil.dip2px(10f), 0)
            // Each button calls its OptionsButton with this activity, the clicked view and the
            // session id.
            button.setOnClickListener { v -> clickButton.onClick(this@ChatActivity, v, sessionId) }
            view.addView(button, layoutParams)
        }
        // The button row is pinned to the toolbar's end, vertically centred.
        val toolbarParam = Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END or Gravity.CENTER_VERTICAL)
        toolbar.addView(view, toolbarParam)
    }

    /**
     * 构建输入面板的操作按钮
     */
    private fun buildActions(): List<BaseAction> {
        // The image action always comes first, followed by any actions the customization supplies.
        val actions: MutableList<BaseAction> = ArrayList()
        actions.add(ImageAction(true))
        if (customization != null && customization!!.actions != null) {
            actions.addAll(customization!!.actions)
        }
        return actions
    }

    /**
     * Extra keys are private, so start is the way to build a launching intent.
     */
    companion object Launcher {
        /**
         * 联系人账号
         */
        private const val EXTRA_CONTACT_ID = "account"

        /**
         * 会话定制
         */
        private const val EXTRA_SESSION_CUSTOMIZATION = "customization"
        private const val EXTRA_CHAT_ANCHOR = "anchor"
        fun start(context: Context?, contactId: String, customization: SessionCustomization, anchor: IMMessage?) {
            val intent = Intent()
            intent.putExtra(EXTRA_CONTACT_ID, contactId)
            // The cast throws if the customization is not Serializable; the lazy getter reads it
            // back with getSerializableExtra.
            intent.putExtra(EXTRA_SESSION_CUSTOMIZATION, customization as Serializable)
            if (anchor != null) {
                intent.putExtra(EXTRA_CHAT_ANCHOR, anchor)
            }
            intent.setClass(context, ChatActivity::class.java)
            // Clears activities above an existing ChatActivity in the task and, being single-top,
            // hands the intent to that instance instead of creating another.
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            // With a null context nothing is started.
            context?.startActivity(intent)
        }
    }

    /**
     * Built once and attached by prepareMessage to every sent message, enabling history, roaming
     * and self sync for each.
     */
    private val messageConfig: CustomMessageConfig by lazy {
        CustomMessageConfig().apply {
            enableHistory = true
            enableRoaming = true
            enableSelfSync = true
        }
    }
}
