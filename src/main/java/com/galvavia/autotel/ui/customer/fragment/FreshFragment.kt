package com.galvavia.autotel.ui.customer.fragment

import com.galvavia.autotel.ui.customer.CustomerCallback
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList

/**
 * The 线索 tab of my customers: the customers not followed up yet, paged from the server.
 */
class FreshFragment : CustomerListFragment() {

    /** The parent's selection bar (CustomerFragment's ChooseListener). */
    fun cacheContactPhones(callback: CustomerCallback) {
        // Until this is called, selection changes reach no bar.
        selectionCallback = callback
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        CrmApi.getInstance().listFreshCustomers(page, callback)
    }

    companion object {
        fun newInstance() = FreshFragment()
    }
}
