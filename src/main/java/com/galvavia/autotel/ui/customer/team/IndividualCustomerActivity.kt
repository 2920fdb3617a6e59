/*
 * Shows a paged, filterable list of customer call records for one employee, whose id and display
 * name come from the launching intent. A single SearchFilter is the shared state: the two
 * drop-down menus, the extra filter tab and requestPage all read or write it, and each change is
 * followed by showRefreshing so the next page request carries the new filter. Industry and city
 * data is fetched once in onCreate and kept for the more-filter screen, together with the last
 * confirmed category and city. Tapping a row may open CompanyActivity for that customer.
 */
package com.galvavia.autotel.ui.customer.team

import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.FilterMenuActivity
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.CustomerCompanyElementHolder
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.ui.customer.MoreSelectActivity
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.Reigon.Category
import com.galvavia.model.Reigon.Cites
import com.galvavia.model.Reigon.IndustryCity
import com.galvavia.model.SearchFilter
import com.galvavia.model.company.CallRecord
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FilterNumber
import com.galvavia.model.type.FilterTime
import com.galvavia.model.type.SearchSort
import com.galvavia.support.TimeUtils
import java.util.HashMap

class IndividualCustomerActivity : FilterMenuActivity<CallRecord, ReloadViewHolder<CallRecord>>() {

    /**
     * Read lazily on first use, which is the title in onCreate; if the extra is absent the string
     * template prints "null".
     */
    private val name by lazy { intent.getStringExtra("name") }
    private val searchFilter: SearchFilter = SearchFilter()
    /**
     * Stays null until getIndustryCities succeeds, so opening the more-filter screen before then
     * passes null to MoreSelectActivity.start.
     */
    private var industryCity: IndustryCity? = null
    /**
     * The last category and city confirmed on the more-filter screen, handed back to
     * MoreSelectActivity.start on each later open and reset to null when it confirms with none.
     */
    private var category: Category? = null
    private var cites: Cites? = null

    /**
     * Delegates to createElementHolder and casts the result to the holder type the base class
     * expects.
     */
    override fun createViewHolder(group: ViewGroup): ReloadViewHolder<CallRecord> {
        return createElementHolder(group!!) as ReloadViewHolder<CallRecord>
    }

    protected fun createElementHolder(parent: ViewGroup): CustomerCompanyElementHolder {
        // attachToRoot is false so the parent only supplies layout params and the list adds the
        // row view itself.
        val view = layoutInflater.inflate(R.layout.item_customer_element, parent, false);
        return CustomerCompanyElementHolder(view)
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // The employee id is re-read from the intent before every page, defaulting to 0 when the
        // extra is missing, so every page uses the same employee plus whatever the menus have set.
        searchFilter.employeeId = intent.getLongExtra("employeeId", 0)
        CrmApi.getInstance()
            .listCustomers(page, searchFilter, 4, "", callback)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = "${name}客户列表"
        loadIndustryCities()
        val list = listOf(
            ContactState.ContactStateAll,
            ContactState.ContactStateClue,
            ContactState.ContactStateInitial,
            ContactState.ContactStateIntent,
            ContactState.ContactStateOffer,
            ContactState.ContactStateDeal
        )

        // A chosen state goes into followState, which is separate from callState set by the
        // more-filter screen; the menu closes before the refresh starts.
        val stateUI = createListView(list, this) { t: ContactState ->
            mFilterMenu.close()
            searchFilter.followState = t
            showRefreshing()
        }

        val list1 = listOf(
            SearchSort.SearchSortRDASC,
            SearchSort.SearchSortRDDSC,
            SearchSort.SearchSortFDASC,
            SearchSort.SearchSortFDDSC,
            SearchSort.SearchSortFTASC,
            SearchSort.SearchSortFTDSC
        )
        val sortUI = createListView(list1, this) { t: SearchSort ->
            mFilterMenu.close()
            searchFilter.sort = t
            showRefreshing()
        }

        // Titles pair by position with the views, so the first title belongs to stateUI and the
        // second to sortUI.
        mFilterMenu.setMenus(listOf("跟进状态", "排序"), listOf(stateUI, sortUI))

        var moreFilter = layoutInflater.inflate(R.layout.tab_text, null) as TextView
        // The tab is inflated without a parent, so params are set here; width 0 with weight 1
        // makes it share leftover width with other weighted children.
        var param = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        param.gravity = Gravity.CENTER
        moreFilter.layoutParams = param
        moreFilter.text = "更多筛选"

        // the extra tab goes after the drop-down tabs
        mFilterMenu.addTab(moreFilter, listOf(stateUI, sortUI).size)
        moreFilter.setOnClickListener { v ->
            v.trackClick()
            MoreSelectActivity
                .start(
                    this@IndividualCustomerActivity,
                    industryCity,
                    searchFilter,
                    category,
                    cites,
                    object : MoreSelectActivity.SelectCallback {
                        // Each null argument resets its field to an all or empty default instead
                        // of keeping the earlier value. For example, confirming with only a
                        // category gives callState ContactStateAll, type 0, time FilterTimeAll and
                        // area "".
                        override fun onConfirm(
                            contactState: ContactState?,
                            category: Category?,
                            cites: Cites?,
                            i: Int?,
                            filterTime: FilterTime?,
                            filterNumber: FilterNumber?
                        ) {
                            if (contactState != null) {
                                searchFilter.callState = contactState
                            } else {
                                searchFilter.callState = ContactState.ContactStateAll
                            }
                            if (i != null) {
                                searchFilter.type = i
                            } else {
                                searchFilter.type = 0
                            }

                            if (filterTime != null) {
                                searchFilter.time = filterTime
                            } else {
                                searchFilter.time = FilterTime.FilterTimeAll
                            }

                            category?.let {
                                // The id is stored as a string, and the activity field is updated
                                // too so the next start call receives this category.
                                searchFilter.category = it.id.toString()
                                this@IndividualCustomerActivity.category = it
                            } ?: run {
                                this@IndividualCustomerActivity.category = null
                                searchFilter.category = ""
                            }

                            cites?.let {
                                // Same pattern as category: area holds the city id as a string,
                                // and the field keeps the object for the next open.
                                searchFilter.area = it.id.toString()
                                this@IndividualCustomerActivity.cites = it
                            } ?: run {
                                this@IndividualCustomerActivity.cites = null
                                searchFilter.area = ""
                            }
                            showRefreshing()
                        }
                    })
        }

        setOnItemClickListener(object : ItemCallback<CallRecord> {
            override fun onValueChanged(position: Int, data: CallRecord) {
                // The company screen opens only when TimeUtils.isIntervalPassed returns true;
                // otherwise the tap does nothing.
                if (TimeUtils.isIntervalPassed) {
                    CompanyActivity.startForTeam(this@IndividualCustomerActivity, data.customerId, 1)
                }
            }
        })
    }

    private fun loadIndustryCities() {
        // A successful result replaces industryCity; on error the field keeps its previous value,
        // which is null on the first load.
        CrmApi.getInstance().getIndustryCities(object : ResponseCallback<IndustryCity> {
            override fun onSuccess(t: IndustryCity) {
                industryCity = t
            }

            override fun onError(code: Int, msg: String) {}
        })
    }

    override fun getLayoutId(): Int  = R.layout.activity_team_individual_list

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * The map is created on first call; each id is looked up with findViewById once and then
     * served from the map, but a null result is stored as null, so that id is searched again next
     * time.
     */
    override fun findViewCached(id: Int): View? {
        var cache: HashMap<Int, View?>? = viewCache
        if (cache == null) {
            cache = HashMap()
            viewCache = cache
        }
        var view: View? = cache[id]
        if (view == null) {
            view = findViewById(id)
            cache[id] = view
        }
        return view
    }

}
