/*
 * Shows a paged list of notices. The RecyclerFragment base asks requestData for each page, which
 * forwards the page and callback to CrmApi.listNotices. Rows are built by NoticeViewHolder, and
 * tapping a row opens NoticeDetailDialog for that item.
 */
package com.galvavia.autotel.ui.personal

import android.text.Html
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.dialog.NoticeDetailDialog
import com.galvavia.display.INoticeDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils
import com.galvavia.widget.taggroup.TagGroup

class NoticeFragment : RecyclerFragment<INoticeDisplayable, ReloadViewHolder<INoticeDisplayable>>() {
    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        // The click listener is registered after the base setup in super.onContentCreated has run.
        setOnItemClickListener(object : ItemCallback<INoticeDisplayable> {
            override fun onValueChanged(position: Int, data: INoticeDisplayable) {
                showDetailDialog(data)
            }
        })
    }

    /**
     * Returns the concrete holder type. createViewHolder delegates here to satisfy the base
     * signature.
     */
    protected fun createNoticeViewHolder(parent: ViewGroup): NoticeViewHolder {
        return NoticeViewHolder(parent)
    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<INoticeDisplayable> {
        return createNoticeViewHolder(parent)
    }

    override fun requestData(page: Int, responseCallback: ResponseCallback<PagedList<INoticeDisplayable>>) {
        // The page number and callback pass through unchanged, so results and errors go straight
        // back to the base class.
        CrmApi.getInstance().listNotices(page, responseCallback)
    }

    /**
     * 点击公告后弹出公告详情的对话框
     */
    private fun showDetailDialog(model: INoticeDisplayable) {
        // activity!! throws if the fragment is no longer attached when the click arrives.
        NoticeDetailDialog(activity!!, model).show()
    }


    /**
     * An inner class, so it can use the fragment's layoutInflater. The row is inflated without
     * being attached to parent.
     */
    inner class NoticeViewHolder(parent: ViewGroup) : ReloadViewHolder<INoticeDisplayable>(layoutInflater.inflate(R.layout.item_notice, parent, false)) {
        /**
         * Each view is found on first bind and cached in this holder, so rebinding a recycled row
         * skips the lookup.
         */
        private val iTitleView by lazy { itemView.findViewById<TextView>(R.id.notice_title) }
        private val iContactView by lazy { itemView.findViewById<TextView>(R.id.notice_contact) }
        private val iTimeView by lazy { itemView.findViewById<TextView>(R.id.notice_time) }
        private val iContentView by lazy { itemView.findViewById<TextView>(R.id.notice_content) }
        private val iTagGroup by lazy { itemView.findViewById<TagGroup>(R.id.notice_tag) }
        override fun bind(data: INoticeDisplayable, position: Int) {
            iTitleView.text = data.title
            // Content is parsed as HTML into styled text and trimmed of surrounding whitespace.
            iContentView.text = Html.fromHtml(data.content).trim()
            iTimeView.text = TimeUtils.formatSmartDate(data.time)
            iContactView.text = data.url
            // The notice's targets are shown as tags.
            iTagGroup.setTags(data.targets)
        }
    }

    companion object {
        /**
         * Takes no arguments, so the fragment needs no Bundle setup.
         */
        fun newInstance(): NoticeFragment {
            return NoticeFragment()
        }
    }
}
