/*
 * Shows a paged, filterable list of public-pool customers and lets the user select rows in bulk to
 * claim them or delete them. Pages are fetched through requestPage with the shared searchFilter,
 * which the filter menu, the more-filter screen and the search box all change before calling
 * onRefresh. Select mode is entered and left only through enterSelectModeUi and exitSelectModeUi.
 * selectedMap, keyed by uniqueKey, is shared by the row holders, the select-all checkbox and the
 * bulk actions. loadTrashCount sets trashCount, which decides whether the trash button and its
 * badge show when select mode ends.
 */
package com.galvavia.autotel.ui.crm

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.os.Bundle
import android.os.Vibrator
import android.support.design.widget.FloatingActionButton
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutCompat
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.FilterMenuActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.http.ApiClient
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.libbadge.MaterialBadgeTextView
import com.galvavia.model.SearchFilter
import com.galvavia.model.User
import com.galvavia.model.area.City
import com.galvavia.model.base.BaseListModel
import com.galvavia.model.categorys.ChildCategory
import com.galvavia.model.company.CallRecord
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FilterNumber
import com.galvavia.model.type.FilterTime
import com.galvavia.model.type.SearchSort
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils.disableViewTemporarily
import com.galvavia.support.TimeUtils
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.StateButton
import org.simple.eventbus.EventBus
import org.simple.eventbus.Subscriber
import org.simple.eventbus.ThreadMode
import java.util.ArrayList
import java.util.HashMap

// 公海客户
class CorporateCustomerActivity : FilterMenuActivity<CallRecord, ReloadViewHolder<CallRecord>>() {

    /**
     * data
     */
    private var pageIndex = 0
    /**
     * Used both as the request page size and as the step between the bulk counts offered when
     * select-all is checked.
     */
    private val pageSize = 50

    /**
     * UI.
     */
    private val vibrator by lazy { (getSystemService(Context.VIBRATOR_SERVICE) as Vibrator) }

    /**
     * Search Model
     */
    private val searchFilter = SearchFilter()
    //selected model
    private var selectedMap = HashMap<String, CallRecord>()
    /**
     * Filter
     */
    private var city: City? = null
    /**
     * Kept so that the next CorporateMoreFilterActivity.start call receives the category and area
     * chosen last time, alongside the id strings stored in searchFilter.
     */
    private var childCategory: ChildCategory? = null
    /**
     * Choices for the "排序" drop list; the picked item is written to searchFilter.sort.
     */
    private var searchSorts = listOf(
            SearchSort.SearchImportASC,
            SearchSort.SearchImportDSC,
            SearchSort.SearchSortFDASC,
            SearchSort.SearchSortFDDSC,
            SearchSort.SearchSortFTASC,
            SearchSort.SearchSortFTDSC
    )
    /**
     * Choices for the "跟进状态" drop list; the picked item is written to searchFilter.callState.
     */
    private var contactStates = listOf(ContactState.ContactStateAll,
            ContactState.ContactStateClue,
            ContactState.ContactStateInitial,
            ContactState.ContactStateIntent,
            ContactState.ContactStateOffer,
            ContactState.ContactStateDeal)

    /**
     * Total from the last successful loadTrashCount; exitSelectModeUi shows the trash button and
     * badge again only when it is above zero.
     */
    private var trashCount = 0

    //isEditMode
    private var isEditMode = false
    /**
     * Read by every bound row to show its check mark and to accept taps, so any change must be
     * followed by notifyAdapterChanged.
     */
    private var isSelectMode = false

    /**
     * create viewholder
     */
    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<CallRecord> {
        // Every row uses PublicCustomerHolder, which reads this activity's selection state.
        return createPublicCustomerHolder(parent)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set before the listener below is attached, so it does not run the select-all handler.
        selectAllCheckBox.isChecked = false
        setNavBarVisible(false)

        // Toggles select mode with a 40 ms vibration; the same control shows "取消" while select
        // mode is on.
        setPrimaryActionClickListener {

            vibrator.vibrate(40)
            if (isSelectMode) {
                exitSelectModeUi()
            } else {
                enterSelectModeUi()
            }
        }

        // Checking adds every item currently in the adapter to selectedMap, so only loaded rows
        // are selected. The bulk actions add the count choices on top of that.
        selectAllCheckBox.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            if (isChecked) {

                mAdapter?.getItemList()?.let { list ->
                    for (item in list)
                        selectedMap[item.uniqueKey] = item
                }

                acBtConfirm.text = "批量领取"
                acBtDelete.text = "批量删除"
            } else {
                // Unchecking clears the selection only when every loaded row was selected.
                // Example: with 10 rows all selected, tapping one row removes it, and the row
                // handler sets this box to (9 == 10), which is false. This branch then sees 9 !=
                // 10 and keeps the other nine selected. If the user unchecks the box directly, 10
                // == 10 and all are cleared.
                val count = selectedMap.size
                mAdapter?.let { adapter ->
                    if (count == adapter.itemCount) {
                        selectedMap.clear()
                    }
                }
                acBtConfirm.text = "确认领取"
                acBtDelete.text = "删除"
            }
            // Runs on both branches, so the count label always matches selectedMap after either
            // change.
            acPublicCount.text = String.format("已选中%d条数据", selectedMap.size)
            notifyAdapterChanged()
        }

        // Opens the trash screen; onCreate finishes by calling loadTrashCount, which decides
        // whether this button is visible.
        floatingActionButton.setOnClickListener {
            startActivity(Intent(this@CorporateCustomerActivity, CustomerTrashActivity::class.java))
        }
        initFilterMenu()
        initSearchBox()

        loadTrashCount()
    }

    /**
     * Builds the inner holder, which needs this activity's selectedMap, isSelectMode and
     * select-all checkbox.
     */
    protected fun createPublicCustomerHolder(parent: ViewGroup): PublicCustomerHolder {
        return PublicCustomerHolder(parent)
    }

    /**
     * 请求数据
     */
    override fun requestPage(page: Int, callback: ResponseCallback<PagedList<CallRecord>>) {
        // pageIndex is stored so bigDateDelete and selectConfirm can work out how many results lie
        // beyond the current page.
        pageIndex = page
        CrmApi.getInstance().searchCustomerList(pageIndex, pageSize, searchFilter, callback)
    }

    override fun onPageStart(isFirst: Boolean, page: Int) {
        // For later pages only, the nav bar and filter menu are hidden while loading and shown
        // again in onLoadComplete.
        if (!isFirst) {
            setNavBarVisible(false)
            mFilterMenu.setFilterMenuVisible(false)
        }
    }

    override fun onLoadComplete(isFirst: Boolean) {
        if (!isFirst) {
            setNavBarVisible(true)
            mFilterMenu.setFilterMenuVisible(true)
        }
    }

    /**
     * 筛选和排序过滤器
     */
    private fun initFilterMenu() {
        // Two drop lists; the titles and the views are paired by their order in the two lists.
        mFilterMenu.setMenus(
                listOf(
                        "跟进状态",
                        "排序"
                ),
                listOf(
                        createListView(contactStates, this) {
                            //contact state
                            searchFilter.callState = it
                            // Any filter change reloads from the first page through onRefresh and
                            // then closes the menu.
                            onRefresh()
                            mFilterMenu.close()
                        }, //跟进状态,
                        createListView(searchSorts, this) {
                            //sort
                            searchFilter.sort = it
                            onRefresh()
                            mFilterMenu.close()
                        }//排序
                )
        )
        // The menu is closed before the more-filter screen opens, so it is not left open when
        // control returns.
        mFilterMenu.setMoreText("更多筛选", View.OnClickListener {

            if (mFilterMenu.isOpen())
                mFilterMenu.close()

            it.trackClick()

            CorporateMoreFilterActivity.start(this@CorporateCustomerActivity,
                    searchFilter, childCategory, city
            ) {
                // Each field the more-filter result leaves null is reset to its "all" or empty
                // default rather than kept. Filters not set on that screen are cleared.
                if (it.state != null) {
                    searchFilter.callState = it.state
                } else {
                    searchFilter.callState = ContactState.ContactStateAll
                }
                if (it.type != null) {
                    searchFilter.type = it.type
                } else {
                    searchFilter.type = 0
                }
                if (it.time != null) {
                    searchFilter.time = it.time
                } else {
                    searchFilter.time = FilterTime.FilterTimeAll
                }
                // The id goes into the request filter, while the whole object is kept for the next
                // call to start.
                if (it.category != null) {
                    searchFilter.category = it.category.id
                    childCategory = it.category
                } else {
                    searchFilter.category = ""
                    childCategory = null
                }

                if (it.area != null) {
                    searchFilter.area = it.area.id
                    city = it.area
                } else {
                    //city
                    city = null
                    searchFilter.area = ""
                }
                if (it.isPhone != null) {
                    searchFilter.phoneFilter = it.isPhone
                } else {
                    searchFilter.phoneFilter = FilterNumber.FilterNumberAll
                }

                // The drop-list choices and the more-filter choices write to the same
                // searchFilter, so the last one written for a field wins.
                onRefresh()
            }

        })
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun initSearchBox() {

        // Any edit cancels select-all and select mode, because the list is about to change.
        acPublicEdtSearch.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                selectAllCheckBox.isChecked = false
                if (isSelectMode)
                    exitSelectModeUi()
                setListRefreshEnabled(true)

                // Below two characters the search is cleared at once: the pending list request is
                // cancelled, the keyword is emptied and the list reloads. Longer text waits for
                // Enter.
                if (s.toString().length < 2) {
                    exitSelectModeUi()
                    loadTrashCount()

                    // Cancelling by URL means a slow response to an older keyword search does not
                    // replace the reloaded list.
                    ApiClient.getInstance().cancel(SupportHelper.MainApiUrls.customerPublicListUrl)
                    searchFilter.keyword = ""
                    onRefresh()
                }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }
        })

        // The search runs on Enter key-up only. Returning false leaves the key event unconsumed.
        acPublicEdtSearch.setOnKeyListener({ v, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.action == KeyEvent.ACTION_UP) {
                val searchStr = acPublicEdtSearch.text.toString().trim { it <= ' ' }
                // A trimmed query of one character or less clears the keyword and reloads instead
                // of searching.
                if (searchStr.length > 1) {

                    if (mFilterMenu.isOpen()) {
                        mFilterMenu.close()
                    }
                    searchFilter.keyword = acPublicEdtSearch.text.toString().trim()
                    hideKeyboard(acPublicEdtSearch.windowToken)
                    onRefresh()
                } else {
                    searchFilter.keyword = ""
                    onRefresh()
                }
            }
            false
        })


    }

    /**
     * big date delete
     */
    fun bigDateDelete(v: View) {
        disableViewTemporarily(v)
        // Deletion is allowed only when the user holds this permission bit; otherwise a notice is
        // shown and nothing is sent.
        if (!User.getInstance().hasPermission(1048576L)) {
            val alert = AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您没有删除公海客户的权限，可以通知管理员设置")
                    .setPositiveButton("知道了", null)
            alert.create().show()
            return
        }
        // Joins the uniqueKey of each selected record, with a comma after each key.
        var idList = selectedMap.keys
        val buffer = StringBuffer()
        idList.forEach {
            buffer.append(selectedMap[it]!!.uniqueKey)
            buffer.append(",")
        }
        // An empty selection leaves the buffer empty, and any single key plus its comma is at
        // least 2 long, so this check catches only an empty selection.
        if (buffer.toString().count() <2){
            showWarningHud("请至少选择一个用户")
            return
        }

        // Drops the trailing comma.
        var idsStr = buffer.toString().substring(0, buffer.toString().count() - 1)



        // With select-all checked, the user picks how many records to delete instead of sending
        // ids. "-1" is then passed in place of the id list.
        if (selectAllCheckBox.isChecked) {
            val items = ArrayList<String>()
            // Records remaining from the current page onward. Example: total 120, pageIndex 0,
            // pageSize 50 gives 120; the loop runs i = 0..2 and adds "0", "50" and "100", then 120
            // % 50 = 20 adds "120".
            val localCount = total - pageIndex * pageSize
            if (localCount > 0) {
                // offer page-aligned counts plus the total as choices
                for (i in 0..localCount / pageSize) {
                    items.add("${(i + pageIndex) * pageSize}")
                }

                if (localCount % pageSize != 0) {
                    items.add("$total")
                }



                val bottomSheet = BottomSheet.Builder(this)
                        .title("删除客户数")
                        .titleTextSize(12f)
                        .gravity(17)
                for (index in items.indices) {
                    bottomSheet.sheet(index, items[index])

                }
                bottomSheet.divider()
                // The cancel row uses id -1, which the listener below ignores; the other ids are
                // indexes into items.
                bottomSheet.sheet(-1, Html.fromHtml("<font color='#999999'>取消</font>"), 17)
                bottomSheet.listener({ _: DialogInterface, i: Int ->
                    if (i != -1) {
                        deleteCustomer("-1", Integer.parseInt(items[i]))
                    }

                })

                bottomSheet.build().show()
            } else {

                // When no records remain past the current page, only the selected ids are sent.
                deleteCustomer(idsStr, 0)
            }

            return
        }


        deleteCustomer(idsStr, 0)

    }

    /**
     * Asks for confirmation first; only sheet id 1 sends the request, and -1 cancels. items is
     * either a comma-joined id list with count 0, or "-1" with a chosen count.
     */
    private fun deleteCustomer(items: String, count: Int) {
        BottomSheet.Builder(this)
                .title("确定要删除客户吗?")
                .titleTextSize(13f)
                .sheet(1, Html.fromHtml(getString(R.string.destroy_alert_fmt,
                        "确认删除")), 17)
                .divider()
                .sheet(-1, Html.fromHtml(getString(R.string.cancel_dialog)), 17)
                .listener({ _: DialogInterface, i: Int ->
                    if (i == 1) {
                        showHudWithStatus("")
                        // Passes the id string, the constant 1 and the count to
                        // CrmApi.listCustomerRecords. Only its onFinish path shows the success
                        // message.
                        CrmApi.getInstance().listCustomerRecords(items,
                                1,
                                count, object : RequestListener {
                            override fun onError(i: Int, msg: String?) {
                                // The loading HUD is shown again before the error or success
                                // message, in both callbacks.
                                showLoadingHud()
                                showErrorHud(msg)
                            }

                            // On success, leaves select mode, reloads the list and refreshes the
                            // trash count.
                            override fun onFinish() {
                                showLoadingHud()
                                showMessage("删除成功")
                                exitSelectModeUi()
                                onRefresh()
                                loadTrashCount()
                            }
                        }
                        )
                    }
                })

                .build()
                .show()
    }


    @SuppressLint("UseSparseArrays")
    fun selectConfirm(v: View) {

        disableViewTemporarily(v)
        // Claiming needs this permission bit; without it a notice is shown and nothing is sent.
        if (!User.getInstance().hasPermission(2097152L)) {
            val alert = AlertDialog.Builder(this)
                    .setTitle("提示")
                    .setMessage("您没有领取公海客户的权限，可以通知管理员设置")
                    .setPositiveButton("知道了", null)
            alert.create().show()

            return
        }

        var idList = selectedMap.keys
        // Unlike bigDateDelete, this joins the map keys directly with no empty check, so an empty
        // selection sends an empty string.
        var idsStr = idList.joinToString(",")

        var items = ArrayList<Int>()
        if (selectAllCheckBox.isChecked) {

            // Capped at 2000 records. Example: total 120, pageIndex 0 gives 120; the loop runs i =
            // 0..1 and adds 0 and 50, then 120 % 50 != 0 adds 120. With total 3000, the cap of
            // 2000 gives i = 0..39 and no extra entry, since 2000 % 50 == 0.
            val localCount = Math.min(total - pageIndex * pageSize, 2000)
            if (localCount > 0) {
                // offer page-aligned counts plus the total as choices
                for (i in 0..(localCount / pageSize - 1)) {
                    items.add((i + pageIndex) * pageSize)
                }

                if (localCount % pageSize != 0) {
                    items.add(total)
                }
                // The picker returns the chosen index, which is mapped back to a count through
                // items.
                var alert = com.bigkoo.pickerview.builder.OptionsPickerBuilder(this)
                        .setTitleText("导入客户数")
                        .setOnOptionsSelectListener({ options1, _, _, _ ->
                            receiveCustomers("-1", 1, items[options1])
                        })
                        .setContentTextSize(18)
                        .setDividerColor(Color.parseColor("#dddddd"))
                        .setLabels("条", null, null)
                        .setTypeface(Typeface.DEFAULT)
                        .setLineSpacingMultiplier(2f)
                        .setBgColor(Color.WHITE)
                        .build<Int>()
                alert.setPicker(items)
                alert.show()
            } else {
                // When nothing lies past the current page, only the selected ids are claimed.
                receiveCustomers(idsStr, 1, 0)
            }
            return


        }

        receiveCustomers(idsStr, 1, 0)

    }

    private fun receiveCustomers(items: String, status: Int, count: Int) {

        showHudWithStatus("")

        // The current searchFilter is sent with the request, together with the ids or "-1" and the
        // count.
        CrmApi.getInstance().exportCustomers(items, status, count, searchFilter, object : RequestListener {
            override fun onError(i: Int, msg: String?) {
                showLoadingHud()
                showErrorHud(msg)
            }

            override fun onFinish() {
                showLoadingHud()
                showMessage("领取成功")
                exitSelectModeUi()
                onRefresh()
                // Tells other subscribers that customers were claimed. This screen does not reload
                // the trash count here, unlike after a delete.
                EventBus.getDefault().post(0, "public_customer_received")

            }
        }
        )
    }

    @SuppressLint("RestrictedApi")
    fun loadTrashCount() {
        // Uses the total of the getCustomerRanking result as the trash count. On error the trash
        // button and badge are hidden, and trashCount keeps its old value.
        CrmApi.getInstance().getCustomerRanking(object : ResponseCallback<BaseListModel<CallRecord>> {
            override fun onSuccess(result: BaseListModel<CallRecord>) {

                /**
                 * update count & update ui
                 */
                trashCount = result.total
                // The badge and trash button are shown together only for a positive total.
                if (result.total > 0) {
                    mTrashBadgeView.visibility = View.VISIBLE
                    floatingActionButton.visibility = View.VISIBLE
                    mTrashBadgeView.setBadgeCount(result.total)
                } else {
                    mTrashBadgeView.visibility = View.GONE
                    floatingActionButton.visibility = View.GONE
                }
            }

            override fun onError(code: Int, msg: String?) {
                mTrashBadgeView.visibility = View.GONE
                floatingActionButton.visibility = View.GONE
            }
        })
    }


    /**
     * Another screen changed the pool, so the list and the trash count are both reloaded on the
     * main thread.
     */
    @Subscriber(tag = "public_customer_changed", mode = ThreadMode.MAIN)
    fun onEventUpdated(b: Boolean) {
        loadTrashCount()
        onRefresh()
    }

    /**
     * Only the trash count is refreshed here; the list is left as it is.
     */
    @Subscriber(tag = "customer_public_removed")
    fun onEventDusbinChanged(b: Boolean) {
        loadTrashCount()
    }

    /**
     * show selected ui
     */
    private fun enterSelectModeUi() {
        // The filter menu, trash button and badge are hidden, and pull-to-refresh is turned off,
        // so the list cannot reload under a selection.
        mFilterMenu.setFilterMenuVisible(false)
        setPrimaryActionText("取消")
        isSelectMode = true
        isEditMode = true
        // Each select session starts empty.
        selectedMap.clear()
        notifyAdapterChanged()
        setListRefreshEnabled(false)
        customerLlSelect.visibility = View.VISIBLE
        floatingActionButton.visibility = View.GONE
        mTrashBadgeView.visibility = View.GONE
        acPublicCount.visibility = View.VISIBLE
    }

    /**
     * exit select ui
     */
    private fun exitSelectModeUi() {
        // Undoes enterSelectModeUi and clears the selection before the rows are redrawn.
        mFilterMenu.setFilterMenuVisible(true)
        setPrimaryActionIcon(IconFont.ion_M目录)
        isSelectMode = false
        selectedMap.clear()


        setListRefreshEnabled(true)
        isEditMode = false
        notifyAdapterChanged()
        // The trash controls come back only if the last count was positive, because
        // enterSelectModeUi hid them whatever the count.
        if (trashCount > 0) {
            floatingActionButton.visibility = View.VISIBLE
            mTrashBadgeView.visibility = View.VISIBLE
        }
        customerLlSelect.visibility = View.GONE
        // Runs after selectedMap.clear(), so the select-all handler sees size 0 and sets the label
        // to zero selected.
        selectAllCheckBox.isChecked = false
        acPublicCount.visibility = View.GONE
    }

    override fun onDestroy() {
        super.onDestroy()
        // Stops any vibration started by the select-mode toggle.
        vibrator.cancel()

    }

    /**
     * Views are bound lazily through bindView from the layout returned by getLayoutId.
     */
    private val acBtDelete: StateButton by bindView(R.id.ac_bt_delete)

    private val acBtConfirm: StateButton by bindView(R.id.ac_bt_confirm)

    private val acPublicCount: TextView by bindView(R.id.select_tips_view)

    private val acPublicEdtSearch: ClearEditText by bindView(R.id.ac_search_edt_search)


    private val floatingActionButton: FloatingActionButton by bindView(R.id.floatingActionButton)

    private val mTrashBadgeView: MaterialBadgeTextView by bindView(R.id.trash_indicator)

    private val customerLlSelect: LinearLayoutCompat by bindView(R.id.customer_ll_select)

    private val selectAllCheckBox: CheckBox by bindView(R.id.select_all_check_box)

    override fun getLayoutId(): Int {
        return R.layout.activity_high_see_customers
    }


    /**
     * Row for one customer. It reads and changes the outer selectedMap directly, so selection
     * survives rows being recycled.
     */
    inner class PublicCustomerHolder(parent: ViewGroup) : ReloadViewHolder<CallRecord>(
            layoutInflater.inflate(R.layout.item_public_customer, parent, false)) {
        private val companyTextView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_company) as TextView
        }

        private val categoryTextView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_category) as TextView
        }

        private val scopeTextView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_scope) as TextView
        }

        private val countTextView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_count) as TextView
        }

        private val locationView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_location) as TextView
        }

        private val timeView: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_tv_time) as TextView
        }

        private val checkBox: TextView by lazy {
            itemView.findViewById<View>(R.id.item_customer_check) as TextView
        }


        override fun bind(data: CallRecord, position: Int) {
            companyTextView.text = data.companyName

            if (TextUtils.isEmpty(data.scope)) {
                scopeTextView.text = "暂无"
            } else {
                scopeTextView.text = data.scope
            }
            if (TextUtils.isEmpty(data.category)) {
                categoryTextView.text = "暂无"
            } else {
                categoryTextView.text = data.category
            }
            countTextView.text = Html.fromHtml("<font color='#ff0000'>${data.contactNum}</font>个联系人")
            // Province and city are joined with a hyphen only when both are non-empty; otherwise
            // they are simply put together.
            if (!TextUtils.isEmpty(data.province) && !TextUtils.isEmpty(data.city)) {
                locationView.text = String.format("%s-%s", data.province, data.city)
            } else {
                locationView.text = String.format("%s%s", data.province, data.city)
            }
            // importTime is multiplied by 1000 as a Long before being formatted as yyyy.MM.dd.
            timeView.text = TimeUtils.formatTimestamp(data.importTime * 1000L, "yyyy.MM.dd")

            // The check mark is shown only in select mode, but its selected or unselected image is
            // always set from selectedMap.
            if (isSelectMode) {
                checkBox.visibility = View.VISIBLE
            } else {
                checkBox.visibility = View.GONE
            }

            if (selectedMap.containsKey(data.uniqueKey)) {
                checkBox.setBackgroundResource(R.drawable.ic_customer_selected)
            } else {
                checkBox.setBackgroundResource(R.drawable.ic_customer_unselect)
            }

            // Taps do nothing outside select mode. Inside it, a tap toggles this record in
            // selectedMap and updates only this row's image.
            itemView.setOnClickListener {
                if (isSelectMode) {
                    if (checkBox.visibility == View.VISIBLE) {
                        if (selectedMap.containsKey(data.uniqueKey)) {
                            selectedMap.remove(data.uniqueKey)

                            checkBox.setBackgroundResource(R.drawable.ic_customer_unselect)

                        } else {
                            selectedMap.put(data.uniqueKey, data)

                            checkBox.setBackgroundResource(R.drawable.ic_customer_selected)
                        }
                        // Keeps the select-all box in step with the selection. Setting it runs the
                        // select-all handler, whose size check keeps the other selections when
                        // this makes the box unchecked.
                        selectAllCheckBox.isChecked = (selectedMap.size
                                == mAdapter?.itemCount)

                        acPublicCount.text = String.format("已选中%d条数据", selectedMap.size)
                    }
                }

            }


        }
    }

}
