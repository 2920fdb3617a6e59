/*
 * Shows a paged list of follow-up records for one customer, using the same "cid"/"isTeam"
 * arguments and page-by-page RecyclerFragment loading as the contact list, but through
 * getFollowList. Tapping a row opens FollowStateDetailActivity with that record's id and the
 * isTeam value. Two events, "customer_state_changed" and "follow_detail_changed", both reload the
 * list on the main thread. FollowHolder only copies fields into views.
 */
package com.galvavia.autotel.ui.customer.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.ui.customer.FollowStateDetailActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.company.CompanyProfile
import com.zzwx.log.Logger
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

class FragmentFollow : RecyclerFragment<CompanyProfile, ReloadViewHolder<CompanyProfile>>() {
    /**
     * Lazily read with a default of 0, and used both for the list request and the detail screen's
     * extra.
     */
    private val isTeam by lazy { arguments!!.getInt("isTeam", 0) }
    override fun createViewHolder(group: ViewGroup): ReloadViewHolder<CompanyProfile> {
        return createHolder(group)
    }

    /**
     * The click listener is registered after the base class has created the content view.
     */
    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        setOnItemClickListener(object : ItemCallback<CompanyProfile> {
            override fun onValueChanged(position: Int, data: CompanyProfile) {
                val intent = Intent(activity, FollowStateDetailActivity::class.java)
                intent.putExtra("id", data.id)
                intent.putExtra("isTeam", isTeam)
                // The activity is started from the host activity, which must still be attached
                // when the row is tapped.
                activity!!.startActivity(intent)
            }
        })
    }

    protected fun createHolder(parent: ViewGroup): FollowHolder {
        return FollowHolder(LayoutInflater.from(activity).inflate(R.layout.item_follow_record, parent, false))
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<CompanyProfile>>) {
        val cid = arguments!!.getLong("cid")
        // "cid" defaults to 0 when missing; the page number and callback go straight to CrmApi.
        CrmApi.getInstance().getFollowList(cid, isTeam, page, callback)
    }

    /**
     * Both subscribers ignore their Boolean payload and run refreshData on the main thread.
     */
    @Subscriber(tag = "customer_state_changed", mode = ThreadMode.MAIN)
    fun onEventUpdated(b: Boolean) {
        refreshData()
    }

    @Subscriber(tag = "follow_detail_changed", mode = ThreadMode.MAIN)
    fun onEventFollowUpdated(b: Boolean) {
        refreshData()
    }

    /**
     * A nested class, since binding needs nothing from the fragment.
     */
    class FollowHolder(itemView: View) : ReloadViewHolder<CompanyProfile>(itemView) {
        private val nameView: TextView = itemView.findViewById(R.id.item_follow_record_tv_name)
        private val stateView: TextView = itemView.findViewById(R.id.item_follow_record_tv_state)
        private val lastTimeView: TextView = itemView.findViewById(R.id.item_follow_record_tv_lasttime)
        private val remarkView: TextView = itemView.findViewById(R.id.item_follow_record_tv_remark)
        private val durationView: TextView = itemView.findViewById(R.id.item_follow_record_tv_duration)
        private val creatorView: TextView = itemView.findViewById(R.id.item_follow_record_tv_creator)
        override fun bind(data: CompanyProfile, position: Int) {
            nameView.text = data.name
            // State and detail are shown in brackets: "Visited" and "Signed" give
            // "(Visited-Signed)".
            stateView.text = String.format("(%s-%s)", data.state, data.stateDetail)
            lastTimeView.text = data.lastTime
            remarkView.text = data.remark
            // The remark row collapses when the remark is empty, and reappears on recycled views
            // whose data has one.
            remarkView.visibility = if (TextUtils.isEmpty(data.remark)) View.GONE else View.VISIBLE
            durationView.text = data.duration
            creatorView.text = data.creator
        }
    }

    override fun onDestroyView() {
        Logger.d("on destroy view follow")
        super.onDestroyView()
    }

    override fun shouldHandleBack(): Boolean {
        return false
    }

    override val layoutId: Int get() {
        return R.layout.fragment_padding_recyclerview
    }

    override fun onDestroy() {
        Logger.info("on destroy fragment")
        super.onDestroy()
    }

    companion object Factory {
        /**
         * Sets the two argument keys that requestData and isTeam read back with arguments!!.
         */
        fun newInstance(cid: Long, isTeam: Int): FragmentFollow {
            val fragment = FragmentFollow()
            val bundle = Bundle()
            bundle.putLong("cid", cid)
            bundle.putInt("isTeam", isTeam)
            fragment.arguments = bundle
            return fragment
        }
    }
}
