package com.galvavia.autotel.ui.message

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.nim.NimConfig
import com.galvavia.autotel.nim.NimSessionManager
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.message.im.MessageSearchActivity
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.RecentContact
import org.simple.eventbus.EventBus

/**
 * The Message tab of MainActivity: the visitors' conversations (the NIM recent contacts, the
 * latest first, with their unread counts; a row opens the chat) under the entries of system
 * notifications, card-visit history, intention messages and message search. Each refresh posts
 * the total unread count as "chat_notify_changed", which MainActivity's badge follows.
 */
class MessageFragment : AtcBaseFragment() {

    /**
     * The view fields are bound to the fragment's view, so they may be read only while
     * getCachedView() is non-null.
     */
    private val sessionList: RecyclerView by bindView(R.id.message_session_list)
    private val emptyView: TextView by bindView(R.id.message_session_empty)

    /**
     * The adapter holds this list itself, so refreshes change its contents and never replace it.
     */
    private val sessions = ArrayList<RecentContact>()

    /**
     * The refresh is posted, so the list is rebuilt on the main thread after the SDK's callback
     * has returned, not inside it.
     */
    private val receiveObserver = Observer<List<IMMessage>> {
        getMainHandler().post { refreshSessions() }
    }

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_main_message, container, false)

    override fun onContentCreated(contentView: View) {
        contentView.findViewById<View>(R.id.message_entry_system).setOnClickListener {
            SystemNotificationActivity.start(mContext)
        }
        contentView.findViewById<View>(R.id.message_entry_card_visit).setOnClickListener {
            CardVisitHistoryActivity.launch(mContext)
        }
        contentView.findViewById<View>(R.id.message_entry_intention).setOnClickListener {
            IntentionMessageActivity.start(mContext, 0)
        }
        contentView.findViewById<View>(R.id.message_entry_search).setOnClickListener {
            startActivity(Intent(mContext, MessageSearchActivity::class.java))
        }

        sessionList.layoutManager = LinearLayoutManager(mContext)
        sessionList.adapter = object : CommonAdapter<RecentContact>(mContext, R.layout.item_message_session, sessions) {
            override fun convert(holder: ViewHolder, data: RecentContact, position: Int) {
                val account = data.contactId
                // Falls back to the account id when there is no user-info provider or no info for
                // the account.
                holder.setText(R.id.message_session_name, NimUIKit.getUserInfoProvider()?.getUserInfo(account)?.name ?: account)
                holder.setText(R.id.message_session_content, data.content)
                holder.setText(R.id.message_session_time,
                    if (data.time > 0) DateUtils.getRelativeTimeSpanString(data.time) else "")
                // Counts over 99 are capped in the text, e.g. 150 shows "99+"; 99 shows "99".
                holder.setText(R.id.message_session_unread, if (data.unreadCount > 99) "99+" else data.unreadCount.toString())
                // With no unread messages the badge is hidden; its text is still set.
                holder.setVisible(R.id.message_session_unread, data.unreadCount > 0)
                NimConfig.loadAvatar(mContext, account, holder.getView<ImageView>(R.id.message_session_avatar))
                holder.itemView.setOnClickListener {
                    NimSessionManager.startP2pChat(mContext, account)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered here and removed in onDestroy with the same instance, so messages can arrive
        // while there is no view; refreshSessions checks for that.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserver, true)
    }

    override fun onResume() {
        super.onResume()
        // Back from a chat its messages are read: the counts are read again.
        refreshSessions()
    }

    override fun onDestroy() {
        // This must pass the very observer registered in onCreate, or the registration outlives
        // the fragment.
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserver, false)
        super.onDestroy()
    }

    private fun refreshSessions() {
        // The observer lives from onCreate to onDestroy, longer than the view, so a message can
        // arrive when there is no view to fill.
        if (getCachedView() == null) return
        val service = NIMClient.getService(MsgService::class.java)
        // The list is refilled in place because the adapter holds this same instance.
        sessions.clear()
        sessions.addAll(service.queryRecentContacts())
        sessionList.adapter?.notifyDataSetChanged()
        // The empty text shows only when there is no recent contact at all.
        emptyView.visibility = if (sessions.isEmpty()) View.VISIBLE else View.GONE
        // Posted on every refresh, even when the count has not changed; the tag must match the
        // subscriber's in MainActivity.
        EventBus.getDefault().post(service.totalUnreadCount, "chat_notify_changed")
    }

    companion object {
        fun newInstance() = MessageFragment()
    }
}
