/*
 * Fills one list row for a company call record: name, relative time of last contact, province and
 * city, contact, status, note and an optional schedule time. bind writes every view on each call,
 * so a recycled row keeps no text from the record it showed before. Empty values fall back to
 * placeholder text.
 */
package com.galvavia.autotel.pub

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.model.company.CallRecord
import com.galvavia.model.type.FollowState
import com.galvavia.support.TimeUtils

open class CompanyElementHolder(itemView: View) : ReloadViewHolder<CallRecord>(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.item_company_element_tv_name)
    private val lastContactView: TextView =
        itemView.findViewById(R.id.item_company_element_tv_last_contact)
    private val locationView: TextView = itemView.findViewById(R.id.item_company_element_tv_location)
    private val contactView: TextView = itemView.findViewById(R.id.item_company_element_tv_contact)
    private val statusView: TextView = itemView.findViewById(R.id.item_company_element_tv_status)
    private val noteView: TextView = itemView.findViewById(R.id.item_company_element_tv_note)
    private val scheduleTimeView: TextView =
        itemView.findViewById(R.id.item_company_element_tv_schedule_time)
    private val scheduleLayout: View = itemView.findViewById(R.id.item_company_layout_schedule)
    private val statusNameView: TextView =
        itemView.findViewById(R.id.item_company_element_tv_status_name)

    override fun bind(data: CallRecord, i: Int) {
        nameView.text = data.companyName
        lastContactView.text = TimeUtils.formatRelativeTime(data.lastContactTime)
        // Province and city are joined with a single space and have no fallback text.
        locationView.text = "${data.province} ${data.city}"
        // Null and empty contacts both show 暂无, because TextUtils.isEmpty treats null as empty.
        contactView.text = if (!TextUtils.isEmpty(data.contact)) data.contact else "暂无"
        // The label and value depend on state. 线索 shows a fixed type, 初访 shows the state name
        // under "客户状态", and any other state shows data.intentTypeName under "客户类型".
        when (data.followState) {
            FollowState.线索 -> {
                statusNameView.text = "客户类型"
                statusView.text = "线索客户"
            }
            FollowState.初访 -> {
                statusNameView.text = "客户状态"
                statusView.text = data.followState?.name
            }
            else -> {
                statusNameView.text = "客户类型"
                statusView.text = data.intentTypeName
            }
        }
        // The note is taken from remark2 and uses the same 暂无 fallback as the contact.
        noteView.text = if (!TextUtils.isEmpty(data.remark2)) data.remark2 else "暂无"
        // Visibility and text use the same check. With no schedule time, the layout is hidden and
        // its text reset to "--", so no stale value remains if the row is later shown with a time.
        scheduleLayout.visibility =
            if (!TextUtils.isEmpty(data.scheduleTime)) View.VISIBLE else View.GONE
        scheduleTimeView.text =
            if (!TextUtils.isEmpty(data.scheduleTime)) data.scheduleTime else "--"
    }

}
