/*
 * Lets the user search customers by typed text and pick one result from a paged list. Pressing
 * Enter in the search field checks the query length and starts a refresh. Each page request then
 * reads the current field text and asks the API for that page, always passing 2 as the second
 * argument. Picking a row posts the record on the event bus under "customer_search" and closes the
 * screen.
 */
package com.galvavia.autotel.ui.crm

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import com.galvavia.widget.ClearEditText
import org.simple.eventbus.EventBus

class CustomerListActivity : RecyclerActivity<CallRecord, CustomerListActivity.CustomerViewHolder>() {
    private var searchEdit: ClearEditText? = null

    override fun createViewHolder(group: ViewGroup): CustomerViewHolder {
        return createCustomerViewHolder(group)
    }

    protected fun createCustomerViewHolder(parent: ViewGroup): CustomerViewHolder {
        val view = layoutInflater.inflate(R.layout.item_search_customer, parent, false)
        return CustomerViewHolder(view)
    }

    protected override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The query is read when the page is requested, not captured when Enter was pressed, so
        // later edits also apply to the next page. The field must be assigned in onCreate before
        // any page is requested.
        val q = searchEdit!!.text.toString().trim()
        CrmApi.getInstance().searchCustomers(q, 2, page, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(false)
        setTitle("提醒客户")
        setOnItemClickListener(object : ItemCallback<CallRecord> {
            override fun onValueChanged(position: Int, item: CallRecord) {
                EventBus.getDefault().post(item, "customer_search")
                finish()
            }
        })
        searchEdit = findViewById<ClearEditText>(R.id.activity_customer_edt_search)
        searchEdit!!.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View?, keyCode: Int, event: KeyEvent): Boolean {
                // Both key-down and key-up arrive here, and acting only on ACTION_UP runs the
                // check once per press. The trimmed query needs at least two characters: "ab"
                // refreshes, while " a " trims to "a" and shows the too-short message. Returning
                // false leaves the key event unconsumed, so the field still handles it itself.
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        val q = searchEdit!!.text.toString().trim()
                        val len = q.length
                        if (len > 1) {
                            showRefreshing()
                        } else {
                            resetAndShowErrorSnack("输入的内容太短，再多打点字吧！")
                        }
                    }
                }
                return false
            }
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_list
    }

    /**
     * Shows only the record's company name in the shared row layout.
     */
    class CustomerViewHolder(itemView: View) : ReloadViewHolder<CallRecord>(itemView) {
        private val nameText: TextView

        init {
            nameText = itemView.findViewById(R.id.item_search_company) as TextView
        }

        override fun bind(data: CallRecord, position: Int) {
            nameText.text = data.companyName
        }
    }


}
