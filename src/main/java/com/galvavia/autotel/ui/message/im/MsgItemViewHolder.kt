package com.galvavia.autotel.ui.message.im

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.galvavia.autotel.R
import com.netease.nim.uikit.business.contact.core.item.MsgItem
import com.netease.nim.uikit.business.contact.core.model.ContactDataAdapter
import com.netease.nim.uikit.business.contact.core.viewholder.AbsContactViewHolder
import com.netease.nim.uikit.business.uinfo.UserInfoHelper

/**
 * A chat-history search result: the session's name, and the matching message or how many matched.
 */
class MsgItemViewHolder : AbsContactViewHolder<MsgItem>() {
    private lateinit var titleView: TextView
    private lateinit var contentView: TextView

    override fun inflate(inflater: LayoutInflater): View {
        // With no parent given, the layout_ attributes of the layout's root are dropped.
        val view = inflater.inflate(R.layout.item_im_search_message, null)
        // The views are kept here for refresh, which must not run before inflate.
        titleView = view.findViewById(R.id.search_message_title)
        contentView = view.findViewById(R.id.search_message_content)
        return view
    }

    override fun refresh(adapter: ContactDataAdapter, position: Int, item: MsgItem) {
        val record = item.record
        titleView.text = UserInfoHelper.getUserTitleName(record.sessionId, record.sessionType)
        // Several matches show only their count, e.g. 3 gives the count text with 3; a single
        // match shows its message.
        contentView.text = if (record.count > 1) {
            context.getString(R.string.im_search_record_count, record.count)
        } else {
            record.message.content
        }
    }
}
