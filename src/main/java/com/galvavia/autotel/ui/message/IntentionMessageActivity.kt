/*
 * Shows a paged list of intention messages fetched from CrmApi, sorted newest first and grouped
 * into time sections so that only the first item of each section shows a time label.
 * RecyclerActivity drives the paging: requestPage fetches a page, toList sorts it and assigns
 * sections, picking up from the lastData item it receives, and onDataLoaded refreshes a banner
 * showing the count of new messages. That count comes from the intent extra written by start().
 * Tapping an item opens RobotPlaybackActivity with the item's status.
 */
package com.galvavia.autotel.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.ui.home.market.RobotPlaybackActivity
import com.galvavia.display.IIntentionDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.http.CrmApi
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils
import kotlin.math.abs
import kotlin.math.min

class IntentionMessageActivity : RecyclerActivity<IIntentionDisplayable, IntentionMessageActivity.IntentionMessageViewHolder>() {

    override fun getLayoutId() = R.layout.activity_intention_message

    override fun createPageInfo() = PagingConfig(1,1)

    override fun createViewHolder(parent: ViewGroup): IntentionMessageViewHolder {
        return IntentionMessageViewHolder(parent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // An item whose status is null does nothing when tapped.
        setOnItemClickAction { _, item ->
            item.status?.let {
                RobotPlaybackActivity.startById(this, it)
            }
        }
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<IIntentionDisplayable>>) {
        CrmApi.getInstance().listIntentions(page, callback)
    }

    /**
     * Each item is compared with its section's anchor time, not with the item before it. For
     * example, items at 12:00, 11:40 and 11:20 give 12:00 as a new section and 11:40 joining it,
     * since the anchor stays 12:00. Then 11:20 is 40 minutes from 12:00, so it starts a new
     * section. An empty list is passed to super unchanged.
     */
    override fun toList(
        list: ArrayList<IIntentionDisplayable>,
        lastData: IIntentionDisplayable?
    ): List<IIntentionDisplayable> {
        if (list.isEmpty()) {
            return super.toList(list, lastData)
        }
        // Newest first; an item more than 30 minutes away from the previous section time starts a new section
        val result = ArrayList<IIntentionDisplayable>()
        for (data in list.sortedWith(TimeComparator())) {
            if (result.isEmpty()) {
                val newSectionTime = data.time
                // Within 30 minutes, the first item of this batch continues lastData's section and
                // keeps its anchor time, so it gets no second time label.
                if (lastData != null) {
                    val lastSectionTime = lastData.section.time
                    if (abs(lastSectionTime - newSectionTime) > 30 * 60 * 1000) {
                        data.section = SectionTimeWrapper(newSectionTime, true, data)
                    } else {
                        data.section = SectionTimeWrapper(lastSectionTime, false, data)
                    }
                } else {
                    data.section = SectionTimeWrapper(newSectionTime, true, data)
                }
            } else {
                val lastSectionTime = result.last().section.time
                val newSectionTime = data.time
                if (abs(lastSectionTime - newSectionTime) > 30 * 60 * 1000) {
                    data.section = SectionTimeWrapper(newSectionTime, true, data)
                } else {
                    data.section = SectionTimeWrapper(lastSectionTime, false, data)
                }
            }
            result.add(data)
        }
        return result
    }

    /**
     * Swapping o1 and o2 makes the sort descending by time.
     */
    protected class TimeComparator : Comparator<IIntentionDisplayable> {
        override fun compare(o1: IIntentionDisplayable, o2: IIntentionDisplayable): Int {
            return compareValues(o2.time, o1.time)
        }
    }

    private val mNewLayout by lazy { findViewById<View>(R.id.intention_message_new_layout) }
    private val mNewTotalTextView by lazy { findViewById<TextView>(R.id.intention_message_new_total) }
    /**
     * Defaults to 0 when the extra is absent, which keeps the banner hidden.
     */
    private val totalNew by lazy { intent.getIntExtra(PARAMS, 0) }

    override fun onDataLoaded(
        invalidate: Boolean,
        pagedList: PagedList<IIntentionDisplayable>?
    ) {
        updateNewLayout()
    }


    private fun updateNewLayout() {
        // The banner appears only for two or more new messages.
        if (totalNew <= 1) {
            mNewLayout.visibility = View.GONE
        } else {
            mNewLayout.visibility = View.VISIBLE
            mNewTotalTextView.text = getString(R.string.intention_new_message_fmt, totalNew)
            mNewLayout.setOnClickListener {
                it.trackClick()
                val recyclerView = mRecyclerView
                // The target is totalNew + 2, capped at the adapter's item count. With totalNew 5
                // and 4 items, it scrolls to 4. The banner then hides itself, so it acts once.
                recyclerView.smoothScrollToPosition(min(totalNew + 2, recyclerView.adapter!!.itemCount))
                it.visibility = View.GONE
            }
        }
    }

    inner class IntentionMessageViewHolder(parent: ViewGroup) :
        ReloadViewHolder<IIntentionDisplayable>(layoutInflater.inflate(R.layout.item_intention_message, parent, false)) {

        override fun bind(data: IIntentionDisplayable, position: Int) {
            // showTime is true only for an item that opened a new section in toList.
            if (data.section.showTime) {
                iTimeLabel.visibility = View.VISIBLE
                iTimeLabel.text = TimeUtils.formatSmartDate(data.time)
            } else {
                iTimeLabel.visibility = View.GONE
            }
            // The title is parsed as HTML, so markup in it is rendered rather than shown as text.
            iTitleView.text = Html.fromHtml(data.title)
            iContentView.text = data.content
        }

        private val iTimeLabel by lazy { itemView.findViewById<TextView>(R.id.intention_message_time) }
        private val iTitleView by lazy { itemView.findViewById<TextView>(R.id.intention_message_title) }
        private val iContentView by lazy { itemView.findViewById<TextView>(R.id.intention_message_customer_name) }
    }

    companion object {

        private const val PARAMS = "params"

        /**
         * totalNew is read back lazily through PARAMS the first time the banner updates.
         */
        fun start(context: Context, totalNew: Int) {
            val intent = Intent(context, IntentionMessageActivity::class.java)
            intent.putExtra(PARAMS, totalNew)
            context.startActivity(intent)
        }
    }
}
