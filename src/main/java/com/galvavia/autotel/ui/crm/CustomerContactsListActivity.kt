/*
 * Shows a paged list of contacts for one company and lets the user pick one. The company id comes
 * from the launching intent's "cid" extra and is read again for every page request. Tapping a row
 * posts that contact on the event bus under the "CUSTOMER_CONTACTS" tag and closes the screen, so
 * the caller gets the choice through a subscriber of that tag rather than an activity result.
 */
package com.galvavia.autotel.ui.crm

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
import com.galvavia.model.company.CompanyContact
import com.galvavia.model.paging.PagedList
import org.simple.eventbus.EventBus

class CustomerContactsListActivity : RecyclerActivity<CompanyContact, CustomerContactsListActivity.CompanyContactHolder>() {

    override fun createViewHolder(group: ViewGroup): CompanyContactHolder {
        return createCompanyContactHolder(group)
    }

    protected fun createCompanyContactHolder(parent: ViewGroup): CompanyContactHolder {
        val view = layoutInflater.inflate(R.layout.item_search_customer, parent, false)
        return CompanyContactHolder(view)
    }

    /**
     * Reads the id on every call. If the "cid" extra is missing it falls back to 0, and that 0 is
     * passed to the API unchanged.
     */
    protected override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CompanyContact>>) {
        val cid = intent.getLongExtra("cid", 0)
        CrmApi.getInstance().listCompanyContactsPaged(cid, page, callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The contact is posted before finish() runs, so it goes out while this screen still
        // exists. The row position is ignored.
        setOnItemClickListener(object : ItemCallback<CompanyContact> {
            override fun onValueChanged(position: Int, item: CompanyContact) {
                EventBus.getDefault().post(item, "CUSTOMER_CONTACTS")
                finish()
            }
        })
        setSwipeBackEnabled(false)
        setTitle("选择对象")
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_customer_contacts_list
    }

    /**
     * Reuses the search-customer row layout. Its single text view shows the contact's name and
     * phone number separated by four spaces.
     */
    class CompanyContactHolder(itemView: View) : ReloadViewHolder<CompanyContact>(itemView) {
        private val companyText: TextView

        init {
            companyText = itemView.findViewById(R.id.item_search_company) as TextView
        }

        override fun bind(data: CompanyContact, position: Int) {
            companyText.text = data.name + "    " + data.tel
        }
    }


}
