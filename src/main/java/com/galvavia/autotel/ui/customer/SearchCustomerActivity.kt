/*
 * Searches customers by a typed keyword and lists the matching call records. Paging and
 * view-holder creation are driven through the RecyclerActivity overrides. Pressing enter in the
 * title bar's search field starts a refresh, and tapping a row opens CompanyActivity for that
 * record.
 */
package com.galvavia.autotel.ui.customer

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.CompanyElementHolder
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.company.CallRecord
import com.galvavia.widget.ClearEditText

/**
 * 搜索客户
 */

class SearchCustomerActivity : RecyclerActivity<CallRecord, ReloadViewHolder<CallRecord>>() {
    /**
     * search edit text
     */
    private val mSearchEditView: ClearEditText? by lazy {
        // Resolved lazily on first access from the navigation bar's custom title view, and null if
        // either the bar or the view is absent.
        this.navigationBar?.customTitleView?.findViewById<ClearEditText>(R.id.ac_search_edt_search)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_customer
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The keyword is read and trimmed on every page request, so later pages use whatever text
        // the field holds at that moment.
        val key = mSearchEditView?.text.toString().trim()
        CrmApi.getInstance().searchCustomers(key, 0, page, callback)
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSwipeBackEnabled(false)
        setOnItemClickListener(object : ItemCallback<CallRecord> {
            override fun onValueChanged(index: Int, item: CallRecord) {
                // The record's customerId, uniqueKey and companyName become the "cid", "uniqueKey"
                // and "name" extras read by CompanyActivity.
                CompanyActivity.CompanyLauncher.start(this@SearchCustomerActivity, companyId = item.customerId, uniqueKey = item.uniqueKey, title = item.companyName)
            }
        })

        mSearchEditView?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    // Only the key-up half of an enter press is handled, so one press triggers at
                    // most one search.
                    if (event.action == KeyEvent.ACTION_UP) {
                        val keyWord = mSearchEditView!!.text.toString()
                        // Keywords must have at least two characters after trimming; for example
                        // "a " trims to "a" (length 1) and only shows the toast.
                        if (keyWord.trim().length > 1) {
                            showRefreshing()
                        } else {
                            Toast.makeText(this@SearchCustomerActivity, "输入的内容太短，再多打点字吧！", Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                // Returning false leaves the key event unconsumed, so the field's default enter
                // handling still runs.
                return false
            }
        })
    }

    protected fun createElementHolder(parent: ViewGroup): CompanyElementHolder {
        val view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_company_element, parent, false)
        return CompanyElementHolder(view)

    }

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<CallRecord> {
        return createElementHolder(parent)
    }

}
