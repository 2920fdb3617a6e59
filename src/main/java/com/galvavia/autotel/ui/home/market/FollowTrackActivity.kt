/*
 * Shows the follow-up records of one sales task as a recycled list. The companion start method
 * puts the task id into the intent, the activity reads it back when it first needs it, and
 * requestPage asks CrmApi for that task's records. Each TaskTrack is then drawn by
 * TrackViewHolder: a follower label, a phone number, the push time and a status line.
 */
package com.galvavia.autotel.ui.home.market

import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.text.Html
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.TaskTrack
import com.galvavia.support.DurationFormatter
import com.mikepenz.iconics.view.IconicsTextView

class FollowTrackActivity : RecyclerActivity<TaskTrack, FollowTrackActivity.TrackViewHolder>() {

    /**
     * Lazy, so the intent is read only on first use, after the activity exists; the "id" key must
     * match the one start writes.
     */
    private val saleTaskId: String by lazy {
        intent.getStringExtra("id")
    }

    override fun getLayoutId(): Int
        = R.layout.activity_sale_track_new

    override fun createViewHolder(parent: ViewGroup): TrackViewHolder {
        return createTrackViewHolder(parent)
    }

    protected fun createTrackViewHolder(parent: ViewGroup): TrackViewHolder {
        val itemView = LayoutInflater.from(this).inflate(R.layout.item_cat_track, parent, false)
        return TrackViewHolder(itemView)
    }

    /**
     * The request is keyed by the task id; results go to the base class through the callback.
     */
    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<TaskTrack>>) {
        CrmApi.getInstance().getTaskStatistics(saleTaskId, callback)
    }

    inner class TrackViewHolder(itemView: View) : ReloadViewHolder<TaskTrack>(itemView) {
        private val statusIcon = itemView.findViewById(R.id.item_cat_track_iv_icon) as IconicsTextView
        private val numberText = itemView.findViewById(R.id.item_cat_track_number) as TextView
        private val personText = itemView.findViewById(R.id.item_cat_track_person) as TextView
        private val addText = itemView.findViewById(R.id.item_cat_track_tv_add) as TextView
        private val pushText = itemView.findViewById(R.id.item_cat_track_tv_push) as TextView
        private val commentText = itemView.findViewById(R.id.item_cat_track_comment) as TextView

        override fun bind(data: TaskTrack, pos: Int) {
            // A null or empty name leaves the row blank instead of showing a bare "跟进人：" label.
            personText.text = if (!TextUtils.isEmpty(data.employeeName)) "跟进人：" + data.employeeName else ""
            numberText.text = if (TextUtils.isEmpty(data.employeePhone)) "未知" else data.employeePhone
            pushText.text = getString(R.string.push_time_fmt, DurationFormatter.formatIsoTime(data.pushTime))
            // "0" marks a task not yet followed up, shown with a red icon and a red label; any
            // other value shows the follow time instead.
            if (data.status == "0") {
                statusIcon.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorRedLust))
                addText.text = Html.fromHtml("状态：<font color='#ff0000'>未跟进</font>")
            } else {
                statusIcon.setTextColor(ContextCompat.getColor(itemView.context, R.color.colorPrimary))
                addText.text = getString(R.string.follow_time_fmt, DurationFormatter.formatIsoTime(data.trackTime))
            }
            // Rows are recycled, so visibility is set in both branches; otherwise a hidden comment
            // row could stay hidden when reused.
            if (TextUtils.isEmpty(data.comment)) {
                commentText.visibility = View.GONE
            } else {
                commentText.visibility = View.VISIBLE
                commentText.setText(getString(R.string.follow_details_fmt, data.comment))
            }
        }
    }

    companion object {
        /**
         * Writes the "id" extra that saleTaskId reads.
         */
        fun start(context: Context, id: String) {
            val intent = Intent(context, FollowTrackActivity::class.java)
            intent.putExtra("id", id)
            context.startActivity(intent)
        }
    }
}
