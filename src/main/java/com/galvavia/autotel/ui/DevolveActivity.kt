/*
 * Lists staff members and returns the one the user taps to whoever started the screen. launch
 * stores the callback in a companion field and starts the activity. The RecyclerActivity base then
 * asks requestPage for data and builds rows with TranslateObjectViewHolder. The click listener
 * passes the tapped StaffMember to the stored callback and finishes. Only one callback is held at
 * a time, so a second launch replaces the first.
 */
package com.galvavia.autotel.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.manager.StaffMember

class DevolveActivity : RecyclerActivity<StaffMember, ReloadViewHolder<StaffMember>>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle("转移对象")
        setOnItemClickListener(object : ItemCallback<StaffMember> {
            override fun onValueChanged(position: Int, item: StaffMember) {
                // If the callback is gone, for example after the process was recreated and the
                // static field reset, the tap only closes the screen.
                listener?.invoke(item)
                finish()
            }
        })
    }

    /**
     * isFinishing is false when the activity is destroyed for recreation, such as a rotation, so
     * the callback survives for the new instance.
     */
    override fun onDestroy() {
        // Once the screen is finishing, drops the static reference so the callback, and anything it
        // captures, is not held after this screen is gone.
        if (isFinishing) listener = null
        super.onDestroy()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_transform_customer
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<StaffMember>>) {
        // The page number is not forwarded, so every request asks for the whole employee list.
        CrmApi.getInstance().getEmployeeList(callback)
    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<StaffMember> {
        return createViewHolder2(parent)
    }

    protected fun createViewHolder2(parent: ViewGroup): TranslateObjectViewHolder {
        // attachToRoot is false, so the parent supplies layout params but the RecyclerView
        // attaches the row itself.
        val view = layoutInflater.inflate(R.layout.item_search_customer, parent, false)
        return TranslateObjectViewHolder(view)
    }


    class TranslateObjectViewHolder(itemView: View) : ReloadViewHolder<StaffMember>(itemView) {
        private val companyText: TextView = itemView.findViewById(R.id.item_search_company)

        override fun bind(data: StaffMember, position: Int) {
            // Each row shows only the member's realName.
            companyText.text = data.realName
        }
    }

    companion object {

        fun launch(context: Context, listener: (StaffMember) -> Unit) {
            this.listener = listener
            context.startActivity(Intent(context, DevolveActivity::class.java))
        }

        private var listener: ((StaffMember) -> Unit)? = null
    }
}
