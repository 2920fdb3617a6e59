/*
 * Shows a visitor's chat history as a vertical list, driven by a VisitorConfig stored in the
 * fragment arguments. onContentCreated attaches HistoryAdapter to the RecyclerView and calls
 * loadHistory, which requests the messages from CrmApi. bindMessages then sorts them by time,
 * marks which ones open a time header, and hands them to the adapter. The adapter draws incoming
 * rows with avatarUrl, which setAvatarUrl or the config's icon supplies.
 */
package com.galvavia.autotel.ui.mm

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseFragment
import com.galvavia.autotel.support.bindView
import com.galvavia.display.IDirectedMessageDisplayable
import com.galvavia.display.MessageDirection
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.support.TimeUtils

class VisitorChatHistoryFragment : AtcBaseFragment() {

    companion object {

        /**
         * Stores conf under "arg1", the key mVisitorConfig reads back; a fragment built without
         * this factory has no arguments and fails on first access to the config.
         */
        fun newInstance(conf: VisitorConfig): VisitorChatHistoryFragment {
            val fragment = VisitorChatHistoryFragment()
            val bundle = Bundle()
            bundle.putParcelable("arg1", conf)
            fragment.arguments = bundle
            return fragment
        }

    }

    private val mRecyclerView: RecyclerView by bindView(R.id.history_recycler_view)
    private val mAdapter by lazy { HistoryAdapter() }
    private val mVisitorConfig by lazy { arguments!!.getParcelable<VisitorConfig>("arg1") }
    /**
     * A non-blank value set through setAvatarUrl before onContentCreated is kept; otherwise the
     * config's icon fills it in.
     */
    internal var avatarUrl: String? = null

    override fun createContentView(inflater: LayoutInflater, container: ViewGroup?,
                                   savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.activity_wechat_visitor_chat_history, container, false)
        return view
    }

    override fun onContentCreated(view: View) {
        val layoutManager = LinearLayoutManager(activity)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = mAdapter

        // loadHistory is registered as the retry action, so a retry repeats the same request and
        // rebinding.
        setRetryAction { loadHistory() }
        loadHistory()

        if (avatarUrl == null) {
            avatarUrl = mVisitorConfig.icon
        }

    }

    fun setAvatarUrl(url: String?) {
        // Null, empty or whitespace-only urls are ignored, so an avatar already set is never
        // cleared here.
        if (!TextUtils.isEmpty(url?.trim())) {
            avatarUrl = url
        }
    }

    private fun loadHistory() {
        val id = mVisitorConfig.visitorId
        // Without a visitor card, the current user's id is passed in the time argument.
        val time = mVisitorConfig.visitor?.time ?: User.getInstance().id
        CrmApi.getInstance().listGuestTags(id, time,
                object : ResponseCallback<List<IDirectedMessageDisplayable>> {
                    override fun onSuccess(response: List<IDirectedMessageDisplayable>?) {
                        response?.let {
                            bindMessages(it)
                        }
                    }

                    override fun onError(errorCode: Int, errorMsg: String?) {
                        showSnackError("获取历史聊天错误：" + errorMsg + "(" + errorCode + ")")
                    }
                })
    }

    private fun bindMessages(list: List<IDirectedMessageDisplayable>) {
        // An empty list shows a notice and leaves the adapter's current data unchanged.
        if (list.isEmpty()) {
            showMessage("还没有聊天记录")
            return
        }
        val outputList = mutableListOf<IDirectedMessageDisplayable>()
        // Items are sorted oldest first and their section field is overwritten in place. A
        // non-header item carries the time of the latest header, so the gap below is measured from
        // that header. Example: a header at 0 min, an item at 4 min keeps section time 0, and an
        // item at 6 min gives 6 − 0 > 5 min, so it opens a new header.
        list.sortedWith(TimeComparator()).forEach {
            val now = it.time
            if (outputList.isEmpty()) {
                it.section = SectionTimeWrapper(now, true, it)
            } else {
                // a new time header is shown when more than five minutes passed since the previous message
                val last = outputList.last().section.time
                // The limit is 300000, five minutes in milliseconds.
                if (Math.abs(now - last) > 5 * 60 * 1000) {
                    it.section = SectionTimeWrapper(now, true, it)
                } else {
                    it.section = SectionTimeWrapper(last, false, it)
                }

            }
            outputList.add(it)
        }

        mAdapter.setNewData(outputList)
    }

    /**
     * Maps a message type to a bracketed label put before the text; unknown types give an empty
     * prefix.
     */
    private fun getMessageTypePrefix(messageType: String): String = when (messageType) {
        "IMAGE" -> "[图片] "
        "AUDIO" -> "[语音] "
        "VIDEO" -> "[视频] "
        "FILE" -> "[文件] "
        "LOCATION" -> "[位置] "
        else -> ""
    }

    private inner class HistoryAdapter :
            BaseQuickAdapter<IDirectedMessageDisplayable, BaseViewHolder>(R.layout.item_visitor_chat_receive) {

        override fun convert(helper: BaseViewHolder, item: IDirectedMessageDisplayable) {
            bindItem(helper, item)
        }

        protected fun bindItem(helper: BaseViewHolder, item: IDirectedMessageDisplayable) {

            // setGone(id, false) hides a view and true shows it, so the match label is hidden on
            // every row.
            helper.setGone(R.id.chat_match_label, false)

            val isReceive = (item.direction == MessageDirection.DirectIn)
            // Only rows whose section opens a header show the time label.
            helper.setGone(R.id.chat_time_label, item.section.showTime)
            helper.setGone(R.id.chat_receive_layout, isReceive)
            helper.setGone(R.id.chat_send_layout, !isReceive)
            helper.setText(R.id.chat_time_label, TimeUtils.formatSmartDate(item.time))
            if (isReceive) {
                // With no avatar url, the default header icon is set instead of a Glide load.
                if (TextUtils.isEmpty(avatarUrl)) {
                    helper.setImageResource(R.id.chat_receive_avatar, R.mipmap.icon_header)
                } else {
                    Glide.with(mContext)
                            .load(avatarUrl)
                            .into(helper.getView<ImageView>(R.id.chat_receive_avatar))
                }

                // The prefix is looked up from item.content and then followed by item.sender.
                helper.setText(R.id.chat_receive_label, getMessageTypePrefix(item.content)
                        + item.sender)
            } else {
                helper.setText(R.id.chat_send_label, item.sender)
            }
        }
    }

    private class TimeComparator : Comparator<IDirectedMessageDisplayable> {
        override fun compare(o1: IDirectedMessageDisplayable, o2: IDirectedMessageDisplayable) =
                compareValues(o1.time, o2.time)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
