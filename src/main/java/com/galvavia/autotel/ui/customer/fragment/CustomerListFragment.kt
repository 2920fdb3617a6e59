package com.galvavia.autotel.ui.customer.fragment

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.CustomerCompanyElementHolder
import com.galvavia.autotel.ui.DevolveActivity
import com.galvavia.autotel.ui.customer.CustomerCallback
import com.galvavia.autotel.ui.customer.LoadingListener
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.autotel.ui.customer.group.GroupSelectActivity
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.Statistic
import com.galvavia.model.company.CallRecord
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode

/**
 * One of my customers' paged lists (FreshFragment, FragmentCustomer). A row opens the customer;
 * a long press starts a selection that the parent's [CustomerCallback] shows in its bar (it
 * drives the selection back through [LoadingListener]: setLoading(false) ends it,
 * setRefreshing(checked) selects all or none). The selected customers go to a colleague
 * (DevolveActivity) or into a group (GroupSelectActivity).
 */
abstract class CustomerListFragment : RecyclerFragment<CallRecord, CustomerListFragment.SelectableHolder>(), LoadingListener {

    protected var selectionCallback: CustomerCallback? = null
    protected var selecting = false
        private set
    /** The selected customers by unique key. */
    private val selected = LinkedHashMap<String, CallRecord>()
    private var actionsView: View? = null

    override val layoutId: Int
        get() = R.layout.fragment_customer_list

    override fun onContentCreated(contentView: View) {
        super.onContentCreated(contentView)
        // Stays hidden except while selecting.
        actionsView = contentView.findViewById(R.id.customer_list_actions)
        contentView.findViewById<View>(R.id.customer_list_transfer).setOnClickListener {
            it.trackClick()
            transferSelected()
        }
        contentView.findViewById<View>(R.id.customer_list_group).setOnClickListener {
            it.trackClick()
            groupSelected()
        }
    }

    override fun createViewHolder(parent: ViewGroup): SelectableHolder =
        SelectableHolder(LayoutInflater.from(activity).inflate(R.layout.item_customer_select, parent, false))

    override fun createAdapter(): BaseAdapter<CallRecord, SelectableHolder>? = object : BaseAdapter<CallRecord, SelectableHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = createViewHolder(parent)

        override fun onBindViewHolder(holder: SelectableHolder, position: Int) = holder.bind(getItems()[position], position)
    }

    /** A refresh drops the selection; a further page keeps it and updates the count. */
    override fun onPageChanged(isLoadingMore: Boolean, page: Int) {
        super.onPageChanged(isLoadingMore, page)
        // Reloaded rows may differ from the selected ones, so a refresh ends the selection. A
        // further page keeps it.
        if (!isLoadingMore && selecting) setLoading(false)
    }

    override fun onLoadFinished(isLoadingMore: Boolean) {
        super.onLoadFinished(isLoadingMore)
        // Every load while selecting changes the loaded count the parent shows.
        if (selecting) reportSelection(true)
    }

    /** Only `false` is sent (the bar's cancel): it ends the selection. */
    override fun setLoading(isLoading: Boolean) {
        // A repeated cancel after the selection ended does nothing, so the parent's onRefresh is
        // never called twice.
        if (isLoading || !selecting) return
        selecting = false
        selected.clear()
        actionsView?.visibility = View.GONE
        refreshAdapter()
        selectionCallback?.onRefresh()
    }

    /** The bar's "select all" box: every loaded customer, or none. */
    override fun setRefreshing(isRefreshing: Boolean) {
        selected.clear()
        // Only the customers loaded so far are selected. Pages not yet loaded stay out. With no
        // adapter, none are selected.
        if (isRefreshing) adapter?.getItemList()?.forEach { selected[it.uniqueKey] = it }
        refreshAdapter()
        selectionCallback?.onPageChanged(selected.size)
    }

    /** The parent learns the loaded count first (for "all selected"), then the selected count. */
    private fun reportSelection(countChanged: Boolean) {
        // The loaded count goes first, so the parent can compare the selected count against it.
        if (countChanged) selectionCallback?.onItemUpdated(this, adapter?.itemCount ?: 0)
        selectionCallback?.onPageChanged(selected.size)
    }

    private fun startSelection(item: CallRecord) {
        selecting = true
        selected.clear()
        selected[item.uniqueKey] = item
        actionsView?.visibility = View.VISIBLE
        refreshAdapter()
        reportSelection(true)
    }

    private fun toggle(item: CallRecord) {
        // remove returns null only when the key was absent, so this flips the row. Unchecking the
        // last row keeps selection mode on with 0 selected.
        if (selected.remove(item.uniqueKey) == null) selected[item.uniqueKey] = item
        refreshAdapter()
        reportSelection(false)
    }

    private fun selectedKeys(): String? {
        if (selected.isEmpty()) {
            Toast.makeText(activity, R.string.customer_list_none_selected, Toast.LENGTH_SHORT).show()
            return null
        }
        // Comma-joined keys, e.g. "a1,b2".
        return selected.keys.joinToString(",")
    }

    private fun transferSelected() {
        val keys = selectedKeys() ?: return
        DevolveActivity.launch(activity!!) { staff ->
            CrmApi.getInstance().transferCustomers(keys, staff.id.toLong(), DoneListener(R.string.customer_list_transferred))
        }
    }

    private fun groupSelected() {
        val keys = selectedKeys() ?: return
        GroupSelectActivity.start(activity!!, object : GroupSelectActivity.SelectListener {
            override fun onSelected(item: Statistic) {
                // The group id is cut to a whole number and sent as text.
                CrmApi.getInstance().removeCustomerFromGroup(item.id.toInt().toString(), keys, DoneListener(R.string.customer_list_grouped))
            }
        })
    }

    /** A customer added in NewCustomerActivity is mine: the list reloads to show it. */
    @Subscriber(tag = "customer_added", mode = ThreadMode.MAIN)
    fun onCustomerAdded(added: Boolean) {
        refreshData()
    }

    /** A dialled number turned into my customer in NewCustomerActivity (the payload is an empty string): the list reloads. */
    @Subscriber(tag = "turn_my_customer", mode = ThreadMode.MAIN)
    fun onCustomerTurned(empty: String) {
        refreshData()
    }

    /** Public customers claimed as mine in CorporateCustomerActivity: the list reloads. */
    @Subscriber(tag = "public_customer_received", mode = ThreadMode.MAIN)
    fun onPublicCustomersReceived(received: Int) {
        refreshData()
    }

    /** After an action: a toast, the selection ends and the list reloads (the groups' counts too). */
    private inner class DoneListener(private val message: Int) : RequestListener {
        override fun onFinish() {
            // A detached fragment shows nothing and neither ends the selection nor reloads.
            val context = activity ?: return
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
            setLoading(false)
            // Group screens reload their customer counts on this tag.
            EventBus.getDefault().post(true, "group_customer_updated")
            refreshData()
        }

        override fun onError(code: Int, errorMsg: String?) {
            val context = activity ?: return
            Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show()
        }
    }

    /** A customer row with the selection's check box before it. */
    inner class SelectableHolder(itemView: View) : CustomerCompanyElementHolder(itemView) {
        private val checkBox: CheckBox = itemView.findViewById(R.id.item_customer_select_check)

        override fun bind(data: CallRecord, i: Int) {
            super.bind(data, i)
            // refreshAdapter rebinds every row, which is how the boxes appear, hide and follow the
            // selection.
            checkBox.visibility = if (selecting) View.VISIBLE else View.GONE
            checkBox.isChecked = selected.containsKey(data.uniqueKey)
            // Listeners are set on each bind because a reused holder shows another customer.
            itemView.setOnClickListener {
                it.trackClick()
                if (selecting) toggle(data) else CompanyActivity.start(activity!!, data.customerId, data.uniqueKey, data.companyName)
            }
            itemView.setOnLongClickListener {
                // While selecting, a long press does nothing but still returns true, so no click
                // follows it.
                if (!selecting) startSelection(data)
                true
            }
        }
    }
}
