/*
 * Shows the robot tasks waiting to run as a refreshable list. The base RecyclerFragment calls
 * requestData, which fetches the whole list in one CrmApi request and hands the result back
 * through the callback. Each item is then drawn by AiPendingViewHolder, whose status badge depends
 * on the item's priority.
 */
package com.galvavia.autotel.ui.ai

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.display.IRobotPendingDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.support.TimeUtils

class AiPendingFragment : RecyclerFragment<IRobotPendingDisplayable, AiPendingFragment.AiPendingViewHolder>() {

    companion object {
        fun newInstance(): AiPendingFragment {
            return AiPendingFragment()
        }
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        // Load-more stays off because requestData ignores the page number, so asking for a next
        // page would only fetch the same full list again.
        recyclerView?.setRefreshEnabled(true)
        recyclerView?.setLoadMoreEnabled(false)
    }

    /**
     * 根据parent创建ViewHolder.
     */
    override fun createViewHolder(parent: ViewGroup): AiPendingViewHolder {
        return AiPendingViewHolder(parent)
    }

    /**
     * Do request and callBack.
     */
    override fun requestData(page: Int, callback: ResponseCallback<PagedList<IRobotPendingDisplayable>>) {
        // The base class's callback is passed straight to the API, so the returned PagedList
        // reaches the fragment with no changes here.
        CrmApi.getInstance().listPendingRobots(callback)
    }

    inner class AiPendingViewHolder(parent: ViewGroup) : ReloadViewHolder<IRobotPendingDisplayable>(
            layoutInflater.inflate(R.layout.item_call_ai_task, parent, false)) {
        /**
         * Because these lookups are lazy, each findViewById runs once per holder, on the first
         * bind, and recycled rows reuse the cached views.
         */
        private val iNameView by lazy { itemView.findViewById<TextView>(R.id.item_ai_task_name) }
        private val iTemplateView by lazy { itemView.findViewById<TextView>(R.id.item_ai_task_speech_template) }
        private val iNumberView by lazy { itemView.findViewById<TextView>(R.id.item_ai_task_call_number) }
        private val iCarrierView by lazy { itemView.findViewById<TextView>(R.id.item_ai_task_call_number_carrier) }
        private val iCallTimeView by lazy { itemView.findViewById<TextView>(R.id.item_ai_task_call_time) }
        private val iStatusView by lazy { itemView.findViewById<SuperTextView>(R.id.item_ai_task_status) }

        override fun bind(data: IRobotPendingDisplayable, position: Int) {
            iNameView.text = data.name
            iTemplateView.text = data.category
            iNumberView.text = data.status
            iCarrierView.text = data.message
            iCallTimeView.text = TimeUtils.formatRelativeTime(data.time)
            // 非0表示任务正在执行
            if (data.priority != 0) {
                // Any non-zero priority, negative values included, takes this branch. The text and
                // the stroke share one color so the badge outline matches its label.
                iStatusView.text = "执行中"
                iStatusView.setTextColor(getResColor(R.color.robotBlue))
                iStatusView.setStrokeColor(getResColor(R.color.robotBlue))
            } else {
                iStatusView.text = "待执行"
                iStatusView.setTextColor(getResColor(R.color.robotYellow))
                iStatusView.setStrokeColor(getResColor(R.color.robotYellow))
            }
        }
    }
}
