/*
 * Shows a newest-at-the-bottom list of visitor records, fetched page by page from
 * CrmApi.listArticleStats. onCreate sets up the list and requests page 1. Each later page is
 * requested when the adapter's up-fetch fires at the top of the list, and loadPage inserts it
 * above the rows already shown. Every page first passes through groupSections, which sorts it by
 * time and gives each item a section, so a time label appears only where a five-minute group
 * starts. Tapping an avatar opens that visitor's screen.
 */
package com.galvavia.autotel.ui.message

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.ui.mm.WechatVisitorActivity
import com.galvavia.display.ITimedItemDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils.formatSmartDate
import java.util.concurrent.TimeUnit
import kotlin.math.abs

class CardVisitHistoryActivity : AtcBaseActivity() {

    private val recyclerView by lazy { findViewById<RecyclerView>(R.id.history_recycler_view) }
    private val adapter by lazy { HistoryAdapter() }

    /**
     * Next page to request. It advances only in onSuccess while more rows remain, so a retry or an
     * up-fetch after a failure asks for the same page again.
     */
    private var pageIndex = 1
    private var maxCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_visit_history)

        recyclerView.layoutManager = LinearLayoutManager(this).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        // Older pages go above the current rows, so up-fetch is armed for position 0, the top row.
        adapter.setUpFetchEnable(true)
        adapter.setUpFetchListener {
            loadPage(pageIndex)
        }
        adapter.setStartUpFetchPosition(0)
        recyclerView.adapter = adapter

        loadPage(pageIndex)

        // Fires for the avatar, which bindItem registers as a child click, and opens that
        // visitor's screen with its guestId and avatarUrl.
        adapter.setOnItemChildClickListener { _, _, position ->
            adapter.getItem(position)?.let {
                WechatVisitorActivity.launchByVid(this, it.guestId, it.avatarUrl, false)
            }
        }

        setRetryAction { loadPage(pageIndex) }
    }

    private fun loadPage(page: Int) {
        // Only the first page blocks the screen with a hud; later pages show the adapter's
        // up-fetch state instead.
        if (page == 1) showLoadingHud()
        adapter.setUpFetching(true)
        requestHistory(page, object : ResponseCallback<PagedList<ITimedItemDisplayable>> {
            override fun onSuccess(response: PagedList<ITimedItemDisplayable>) {
                if (page == 1) hideProgressHud()
                val count = response.items.size
                if (count > maxCount) {
                    maxCount = count
                }
                // The last row shown is passed as tail, so groupSections can re-section it against
                // the newest item of this page.
                val items = groupSections(response.items, adapter.data.lastOrNull())
                adapter.addData(0, items)
                adapter.setUpFetching(false)
                if (page == 1) {
                    // After the first page, jump to the bottom, where the newest entries sit.
                    recyclerView.scrollToPosition(adapter.itemCount - 1)
                }
                // Paging stops once the rows shown reach the server's total; otherwise the next
                // call asks for the following page.
                if (adapter.itemCount >= response.total) {
                    adapter.setUpFetchEnable(false)
                } else {
                    pageIndex += 1
                }
                if (adapter.itemCount == 0) {
                    showWarningHud("别着急，会有人来看你的！")
                }
            }

            override fun onError(errorCode: Int, errorMessage: String?) {
                adapter.setUpFetching(false)
                // When rows are already shown, a snack leaves them in place; an empty list gets a
                // full error hud instead.
                if (adapter.itemCount > 0) {
                    resetAndShowErrorSnack("获取轨迹失败：$errorMessage")
                } else {
                    showErrorHud("获取轨迹失败: $errorMessage")
                }
            }
        })
    }

    private fun requestHistory(
        page: Int,
        callback: ResponseCallback<PagedList<ITimedItemDisplayable>>
    ) {
        CrmApi.getInstance().listArticleStats(page, callback)
    }

    private inner class HistoryAdapter : BaseQuickAdapter<ITimedItemDisplayable, BaseViewHolder>(R.layout.item_card_visit_history) {
        override fun convert(helper: BaseViewHolder, item: ITimedItemDisplayable) {
            helper.bindItem(item)
        }

        private fun BaseViewHolder.bindItem(item: ITimedItemDisplayable) {
            if (TextUtils.isEmpty(item.avatarUrl)) {
                setImageResource(R.id.visit_history_icon, R.mipmap.icon_header)
            } else {
                Glide.with(mContext).load(item.avatarUrl)
                    .into(getView<ImageView>(R.id.visit_history_icon))
            }
            setText(R.id.visit_history_sum, item.visitCount.toString())
            // Only the first item of a section shows its time; with setGone, true keeps the view
            // visible.
            if (item.section.showTime) {
                setGone(R.id.visit_history_time, true)
                    .setText(R.id.visit_history_time, formatSmartDate(item.time))
            } else {
                setGone(R.id.visit_history_time, false)
            }

            setText(R.id.visit_history_nickname, item.nickname)
                .setText(R.id.visit_history_action, item.actionText)
                .addOnClickListener(R.id.visit_history_icon)
        }
    }

    class TimeComparator : Comparator<ITimedItemDisplayable> {
        /**
         * Ascending order, so the oldest item comes first and the newest last.
         */
        override fun compare(a: ITimedItemDisplayable, b: ITimedItemDisplayable): Int = a.time compareTo b.time
    }

    // Sorts by time; an item within five minutes of the previous one joins its section
    // and shows no time header of its own.
    private fun groupSections(
        list: List<ITimedItemDisplayable>,
        tail: ITimedItemDisplayable?
    ): List<ITimedItemDisplayable> {
        if (list.isEmpty()) return list
        val items = mutableListOf<ITimedItemDisplayable>()
        list.sortedWith(TimeComparator()).forEach {
            val time = it.time
            if (items.isEmpty()) {
                it.section = SectionTimeWrapper(time, true, it)
            } else {
                // Each item is compared with the start of the current section, not with the
                // previous item. Times 10:00, 10:03 and 10:07 give sections 10:00 shown, 10:00
                // hidden, then 10:07 shown, because seven minutes have passed since 10:00. A gap
                // of exactly five minutes still joins the section.
                val tailTime = items.last().section.time
                if (abs(time - tailTime) > TimeUnit.MINUTES.toMillis(5)) {
                    it.section = SectionTimeWrapper(time, true, it)
                } else {
                    it.section = SectionTimeWrapper(tailTime, false, it)
                }
            }
            items.add(it)
        }
        // If tail lies within five minutes of this page's newest item, tail gets a hidden-time
        // section keyed to that item's time.
        if (tail != null) {
            val item = items.last()
            val time = item.time
            if (abs(tail.section.time - time) > TimeUnit.MINUTES.toMillis(5)) {
                return items
            }
            tail.section = SectionTimeWrapper(time, false, item)
        }
        return items
    }

    companion object {
        /**
         * Starts the screen with no extras; it loads its own data.
         */
        fun launch(context: Context) {
            context.startActivity(Intent(context, CardVisitHistoryActivity::class.java))
        }
    }
}
