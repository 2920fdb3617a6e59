/*
 * Lists the call records of one employee, whose id and name arrive as intent extras. A filter menu
 * offers two lists, call state and sort order. Each list writes its choice into one shared
 * SearchFilter and then asks for a refresh, and requestPage sends that filter with every page
 * request, so the two choices add up. Tapping a record opens the customer's company screen for
 * team view, with taps rate-limited by TimeUtils. Each row reuses the shared customer-element
 * layout, replaces its status area with a button showing the call state, and colours the button by
 * that state.
 */
package com.galvavia.autotel.ui.customer.team

import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.CustomerCompanyElementHolder
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.filter.FilterMenu
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.SearchFilter
import com.galvavia.model.company.CallRecord
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.SearchSort
import com.galvavia.support.TimeUtils
import com.galvavia.widget.StateButton

class IndividualContactActivity : RecyclerActivity<CallRecord, ReloadViewHolder<CallRecord>>() {

    override fun getLayoutId() = R.layout.activity_team_individual_list

    private val mFilterMenu: FilterMenu by bindView(R.id.filter_menu)

    /**
     * Read lazily on first use. If the extra is missing, the string template in the title renders
     * the text null.
     */
    private val name: String? by lazy { intent.getStringExtra("name") }

    /**
     * Mutable and kept for the activity's life. Picking Busy and then descending sort leaves both
     * set, and each later page request carries both.
     */
    private var searchFilter = SearchFilter()

    override fun createViewHolder(group: ViewGroup): ReloadViewHolder<CallRecord> {
        return createContactViewHolder(group)
    }

    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // A missing employeeId extra becomes 0, and that value is still sent to the server.
        val emp = intent.getLongExtra("employeeId", 0)
        CrmApi.getInstance().searchCallRecords(emp, page, searchFilter, callback)
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setTitle("$name" + "联系记录")

        val typeArray = listOf(ContactState.ContactStateAnswered,
                ContactState.ContactStateBusy,
                ContactState.ContactStateSchedule,
                ContactState.ContactStateRefused,
                ContactState.ContactStateReject,
                ContactState.ContactStateMissed,
                ContactState.ContactStateInfoError,
                ContactState.ContactStateNumberWrong,
                ContactState.ContactStateSuspending
        )
        val sortArray = listOf(SearchSort.SearchSortFDASC,
                SearchSort.SearchSortFDDSC)

        // The filter is updated before showRefreshing, so the new request already sees the chosen
        // value. The menu is closed first so the list is visible again.
        val typeListView = createListView(typeArray, this) {
            mFilterMenu.close()
            searchFilter.followState = it
            showRefreshing()
        }
        val sortListView = createListView(sortArray, this) {
            mFilterMenu.close()
            searchFilter.sort = it
            showRefreshing()
        }

        val views = listOf(typeListView, sortListView)
        // Titles and views are matched by position, so "通话状态" goes with the state list and "排序"
        // with the sort list. The two lists must stay in the same order.
        mFilterMenu.setMenus(listOf("通话状态", "排序"), views)

        setOnItemClickListener(object : ItemCallback<CallRecord> {
            override fun onValueChanged(i: Int, item: CallRecord) {
                // The tap opens the company screen only when the interval check passes; otherwise
                // it does nothing.
                if (TimeUtils.isIntervalPassed) {
                    CompanyActivity.startForTeam(this@IndividualContactActivity, item.customerId, 1)
                }
            }

        })
    }

    // MARK: - ContactViewHolder
    protected fun createContactViewHolder(parent: ViewGroup): ContactViewHolder {
        val view = LayoutInflater.from(this).inflate(R.layout.item_customer_element, parent, false)
        return ContactViewHolder(view)
    }

    /**
     * The base holder binds the common customer fields through super.bind. This class then changes
     * the status area for a call record.
     */
    inner class ContactViewHolder(itemView: View) : CustomerCompanyElementHolder(itemView) {

        private val statusLayout = itemView.findViewById(R.id.item_customer_layout_status) as LinearLayout
        private val typeView = itemView.findViewById(R.id.item_customer_element_tv_type) as TextView
        private val callButton = itemView.findViewById(R.id.item_customer_element_btn_call) as StateButton


        override fun bind(t: CallRecord, position: Int) {
            super.bind(t, position)

            // The layout's status row and type label are hidden, because the button below shows
            // the call state in their place.
            statusLayout.visibility = View.GONE
            typeView.visibility = View.GONE

            callButton.setText(t.state2.label)
            callButton.visibility = View.VISIBLE
            // Clears any click handler, so the button only shows the state and does not act on a
            // tap.
            callButton.setOnClickListener(null)

            // Applies one colour to the text and to both the normal and pressed stroke, so the
            // button looks the same when pressed.
            fun adjustColor(color: Int) {
                callButton.setTextColor(ContextCompat.getColor(itemView.context, color))
                callButton.setNormalStrokeColor(ContextCompat.getColor(itemView.context, color))
                callButton.setPressedStrokeColor(ContextCompat.getColor(itemView.context, color))
            }

            // All nine states offered in the filter map to one of four colours. Answered has its
            // own; Busy and Suspending share one; Schedule and Missed share one; the four
            // wrong-number, reject, info-error and refused states share the last.
            when(t.state2) {
                ContactState.ContactStateAnswered ->
                    adjustColor(R.color.color7adfaa)
                ContactState.ContactStateBusy, ContactState.ContactStateSuspending ->
                    adjustColor(R.color.colore4c67d)
                ContactState.ContactStateSchedule, ContactState.ContactStateMissed ->
                    adjustColor(R.color.colorc999do)
                ContactState.ContactStateNumberWrong, ContactState.ContactStateReject
                        , ContactState.ContactStateInfoError, ContactState.ContactStateRefused ->
                    adjustColor(R.color.colore58684)
                else -> {

                }
            }
        }
    }

}
