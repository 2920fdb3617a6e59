package com.galvavia.autotel.ui.message.im

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.support.TimeUtils
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.msg.MsgService
import com.netease.nimlib.sdk.msg.constant.MsgTypeEnum
import com.netease.nimlib.sdk.msg.model.IMMessage
import com.netease.nimlib.sdk.msg.model.MsgIndexRecord

/**
 * One session's messages that match the chat search, the latest first, read from the session's
 * history; a row opens that message (DisplayMessageActivity).
 */
class MessageSearchDetailActivity : AtcBaseActivity() {
    /**
     * Started without this extra, the cast throws on first use, so the activity must be opened
     * through start().
     */
    private val record by lazy { intent.getSerializableExtra(EXTRA_RECORD) as MsgIndexRecord }
    private val adapter by lazy { ResultAdapter() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_search_detail)
        title = UserInfoHelper.getUserTitleName(record.sessionId, record.sessionType)

        val recyclerView = findViewById<RecyclerView>(R.id.search_detail_list)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        // getItem gives null for a position outside the data, and then nothing opens.
        adapter.setOnItemClickListener { _, _, position ->
            adapter.getItem(position)?.let { DisplayMessageActivity.start(this, it) }
        }

        // The matches are found once, when the screen is created, and are not refreshed
        // afterwards.
        val matches = findMatches()
        adapter.setNewData(matches)
        findViewById<TextView>(R.id.search_detail_summary).text =
            getString(R.string.message_search_detail_count, matches.size, record.query)
    }

    /** The session's text messages that contain the searched text, as the search counted them. */
    private fun findMatches(): List<IMMessage> {
        // With no query there is nothing to match, and the summary shows 0.
        val query = record.query ?: return emptyList()
        // Only text messages match; the match is case-sensitive, and messages without content are
        // left out.
        return NIMClient.getService(MsgService::class.java)
            .queryMessageHistory(record.sessionId, record.sessionType, 0)
            .filter { it.msgType == MsgTypeEnum.text && it.content?.contains(query) == true }
            .sortedByDescending { it.time }
    }

    private inner class ResultAdapter : BaseQuickAdapter<IMMessage, BaseViewHolder>(R.layout.item_message_search_detail) {
        override fun convert(helper: BaseViewHolder, item: IMMessage) {
            // The sender's name is looked up from its account with the session's type.
            helper.setText(R.id.search_detail_sender, UserInfoHelper.getUserTitleName(item.fromAccount, item.sessionType))
                .setText(R.id.search_detail_time, TimeUtils.formatSmartDate(item.time))
                .setText(R.id.search_detail_content, item.content)
        }
    }

    companion object {
        private const val EXTRA_RECORD = "record"

        fun start(context: Context, record: MsgIndexRecord) {
            val intent = Intent(context, MessageSearchDetailActivity::class.java)
            intent.putExtra(EXTRA_RECORD, record)
            context.startActivity(intent)
        }
    }
}
