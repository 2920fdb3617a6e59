/*
 * Fills one list row for a customer call record. It is similar to the company row but uses a
 * formatted address, a two-character type label and a status whose colour depends on the follow
 * state. bind sets the text of every view on each call. Only the five listed states set a status
 * colour; any other state leaves the view's current colour unchanged.
 */
package com.galvavia.autotel.pub

import android.graphics.Color
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.model.company.CallRecord
import com.galvavia.model.type.FollowState
import com.galvavia.support.TimeUtils
import com.mikepenz.iconics.view.IconicsTextView

open class CustomerCompanyElementHolder(itemView: View) : ReloadViewHolder<CallRecord>(itemView) {
    private val nameView: TextView = itemView.findViewById(R.id.item_customer_element_tv_name)
    private val lastContactView: TextView =
        itemView.findViewById(R.id.item_customer_element_tv_last_contact)
    private val addressView: TextView = itemView.findViewById(R.id.item_customer_element_tv_addr)
    private val contactView: TextView =
        itemView.findViewById(R.id.item_customer_element_tv_contact)
    private val remarkView: TextView = itemView.findViewById(R.id.item_customer_tv_remark)
    private val statusView: TextView = itemView.findViewById(R.id.item_customer_element_tv_status)
    private val typeView: TextView = itemView.findViewById(R.id.item_customer_element_tv_type)
    private val headerView: IconicsTextView =
        itemView.findViewById(R.id.item_customer_element_header)

    override fun bind(data: CallRecord, i: Int) {
        nameView.text = data.companyName
        lastContactView.text = TimeUtils.formatRelativeTime(data.lastContactTime)
        // Province and city are passed as the two arguments of the province_city_fmt string
        // resource.
        addressView.text =
            itemView.context.getString(R.string.province_city_fmt, data.province, data.city)
        contactView.text = if (!TextUtils.isEmpty(data.contact)) data.contact else "暂无"
        remarkView.text = if (!TextUtils.isEmpty(data.remark2)) data.remark2 else "暂无"
        // Unlike the company row, this shows the raw enum name for every state, including 线索.
        statusView.text = data.followState.name
        // Any name starting with 未分类 shows nothing. A null or empty name is written as is, which
        // also leaves the view blank.
        if (!data.intentTypeName.isNullOrEmpty()) {
            val intentTypeName = data.intentTypeName!!
            if (intentTypeName.startsWith("未分类")) {
                typeView.text = ""
            } else {
                // Only the first two characters are shown; a shorter type is shown whole.
                typeView.text = intentTypeName.take(2)
            }
        } else {
            typeView.text = data.intentTypeName

        }

        // Each state maps to a fixed hex colour string, and Color.parseColor parses it again on
        // every bind.
        when (data.followState) {
            FollowState.初访 -> {
                statusView.setTextColor(Color.parseColor("#ec99d0"))
            }
            FollowState.成交 -> {
                statusView.setTextColor(Color.parseColor("#50dd93"))
            }
            FollowState.线索 -> {
                statusView.setTextColor(Color.parseColor("#85bbe8"))
            }
            FollowState.意向 -> {
                statusView.setTextColor(Color.parseColor("#e58684"))
            }
            FollowState.报价 -> {
                statusView.setTextColor(Color.parseColor("#e4bd5e"))
            }
            else -> {}
        }
    }

}
