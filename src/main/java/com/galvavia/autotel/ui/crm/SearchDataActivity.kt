/*
 * Runs a keyword search over enterprise records: it shows headline counts and recent searches,
 * pages results through the RecyclerActivity base class, narrows them with three filter menus, and
 * imports chosen rows as customers. Every search flows through dataSearchFilter: the key listener,
 * recent-search tags, filter menus and page picker write into it and call showRefreshing, and
 * requestPage then sends it to CrmApi. searchPageMap remembers the last page per keyword, and
 * createPageInfo uses startPage and pageIndexPending to resume there. selectMode and
 * selectedCustomers hold the row selection that the select-all checkbox, the row clicks and the
 * import sheet share.
 */
package com.galvavia.autotel.ui.crm

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.os.Vibrator
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.Html
import android.text.TextUtils
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.ViewSwitcher
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.base.BaseAdapter
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.RecyclerActivity
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.more.BetterDoubleGridView
import com.galvavia.autotel.more.PagePickerView
import com.galvavia.autotel.support.bindView
import com.galvavia.autotel.typeface.IconFont
import com.galvavia.common.TeleStorage
import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.filter.FilterMenu
import com.galvavia.http.ApiClient
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.BigDataBean
import com.galvavia.model.ContactStats
import com.galvavia.model.SearchFilter2
import com.galvavia.model.User
import com.galvavia.model.area.AreaLoader
import com.galvavia.model.area.Area
import com.galvavia.model.area.City
import com.galvavia.model.area.Province
import com.galvavia.model.categorys.Category
import com.galvavia.model.categorys.CategoryLoader
import com.galvavia.model.categorys.ChildCategory
import com.galvavia.model.categorys.ParentCategory
import com.galvavia.model.paging.PagedList
import com.galvavia.model.type.FilterPhone
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.doublelistview.DoubleListAdapter
import com.galvavia.widget.doublelistview.DoubleListView
import com.galvavia.widget.doublelistview.FilterCheckedTextView
import com.galvavia.widget.taggroup.TagGroup
import com.github.florent37.fiftyshadesof.FiftyShadesOf
import java.text.DecimalFormat
import java.util.ArrayList
import java.util.HashMap
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * The base class handles the paging; this class supplies requests, the adapter, the paging config
 * and the UI reactions to load events.
 */
class SearchDataActivity : RecyclerActivity<IEnterpriseItemDisplayable, SearchDataActivity.SearchDataViewHolder>() {

    /**
     * Created on first use, which is the 40 ms vibration on the primary action; onDestroy cancels
     * it.
     */
    private val systemService: Vibrator by lazy { getSystemService(Context.VIBRATOR_SERVICE) as Vibrator }

    /**
     * Lazy, so the setting is read on first use rather than at construction.
     */
    private val shouldRememberPageIndex: Boolean by lazy {
        SupportHelper.AppSettings.isRememberPageIndex
    }

    /**
     * Unlike the lazy flag above, this is read once when the activity object is built, so a later
     * settings change takes effect only in a new instance.
     */
    private val firstPageOnly = !SupportHelper.AppSettings.isRefreshPageIndex
    /**
     * Shared query state; every search entry point writes keyword, area, category or page into it
     * before triggering a refresh.
     */
    private var dataSearchFilter = SearchFilter2()
    /**
     * Assigned in onCreate before the scroll listener is added, because both the scroll listener
     * and onDataLoaded call into it.
     */
    private lateinit var mIndicatorView: PagePickerView

    private val mDataRecentTextView: TextView by bindView(R.id.ac_data_recent_tv)

    private val mDataRecentFlowLayout: TagGroup by bindView(R.id.ac_data_recent_flowLayout)

    private val mDataTvNumCompany: TextView by bindView(R.id.ac_data_tv_num_company)

    private val mPhoneNumTextView: TextView by bindView(R.id.ac_data_tv_num_phone)

    private val mLastAddedView: TextView by bindView(R.id.ac_data_tv_num_add)

    private val mTodayUpdatedNumView: TextView by bindView(R.id.ac_data_tv_num_update)

    private val mViewSwitcher: ViewSwitcher by bindView(R.id.content_switcher)

    private val mDataSearchEdit: ClearEditText by bindView(R.id.ac_search_edt_search)

    private val mFilterMenu: FilterMenu by bindView(R.id.filter_menu)

    private val customerLlSelector: LinearLayout by bindView(R.id.customer_ll_select)

    private val customerCbSelector: CheckBox by bindView(R.id.customer_cb_selsect)

    private val mDrawerLayout: DrawerLayout by bindView(R.id.drawer_layout)

    private val mSearchPageIndicator: TextView by bindView(R.id.search_page_indicator)

    /**
     * Kept so select-all and row clicks can read the current items; it is set in createAdapter.
     */
    private var customerAdapter: CustomerAdapter? = null
    /**
     * Selected rows keyed by cid from row clicks or by key from select-all; row clicks keep it at
     * 100 entries or fewer.
     */
    private var selectedCustomers: MutableMap<String, IEnterpriseItemDisplayable> = HashMap()
    /**
     * Maps a keyword to the last page viewed for it; it is loaded from TeleStorage in onCreate and
     * written back by saveSearchHistory.
     */
    private var searchPageMap = HashMap<String, Int>()

    private var recentSearches = ArrayList<String>()

    /**
     * Together with startPage, this makes createPageInfo start once at a chosen page;
     * createPageInfo clears the flag when it uses it.
     */
    private var pageIndexPending = false
    /**
     * Also the page number of the first loaded item, which the scroll listener adds to its
     * computed offset.
     */
    private var startPage = 1

    /**
     * Read by SearchDataViewHolder.bind to show or hide each row's check icon.
     */
    private var selectMode = false
    private var selectAllPending = false

    /**
     * Adapter whose rows are SearchDataViewHolder instances bound to the shared selection state.
     */
    inner class CustomerAdapter(private val context: Context) : BaseAdapter<IEnterpriseItemDisplayable, SearchDataViewHolder>() {


        /**
         * Binds the item at the same position in the adapter's current list.
         */
        override fun onBindViewHolder(holder: SearchDataViewHolder, position: Int) {
            holder!!.bind(getItems()[position], position)
        }

        /**
         * Inflates the customer row layout without attaching it, since the RecyclerView attaches
         * it.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SearchDataViewHolder {
            return LayoutInflater.from(context)
                    .inflate(R.layout.item_public_customer, parent, false)
                    .let { SearchDataViewHolder(it) }
        }

        /**
         * Returns a copy via toList, so callers can iterate over it while the adapter's own list
         * changes.
         */
        fun getItems2() = getItems().toList()

    }

    /**
     * Rows are built by CustomerAdapter.onCreateViewHolder, so this returns null.
     */
    override fun createViewHolder(parent: ViewGroup): SearchDataViewHolder? {
        return null
    }

    /**
     * Arms a one-time start page; the next createPageInfo call uses it and clears the flag.
     */
    private fun setPendingStartPage(page: Int){
        startPage = page
        pageIndexPending = true
    }

    /**
     * Order matters: the filter views and the page picker are built before the listeners that use
     * them, and addRecyclerScrollListener runs last because it reads mIndicatorView.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate so the flag is in place when the base setup runs;
        // searches here start only from explicit user actions.
        autoRefresh = false
        super.onCreate(savedInstanceState)
        // The headline counts and recent-search tags load on entry, before any search has run.
        loadStats()
        loadRecentSearches()
        // Restores the keyword-to-page map so a repeated keyword can resume at its saved page.
        TeleStorage.instance.getSearchKeyMap()?.let {
            searchPageMap.clear()
            searchPageMap.putAll(it)
        }

        // Default phone filter until the grid filter menu replaces it through applyFilter.
        dataSearchFilter.phoneType = FilterPhone.TypeTelORPhone

        // Labels pair with views by position: area, then category, then the grid of extra filters.
        val filterLabels = listOf("全国", "不限行业", "更多筛选")
        val filterViews = listOf(
                createAreaFilterView(),
                createCategoryFilterView(),
                createGridFilterView()
        )

        mFilterMenu.setMenus(filterLabels, filterViews)

        customerCbSelector.isChecked = false
        // Checking adds every current row. Unchecking clears the selection only when all rows are
        // selected, so a row click that sets the box to false after one deselection keeps the
        // other selections.
        customerCbSelector.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                customerAdapter?.getItems2()?.forEach {
                    selectedCustomers[it.key as String] = it
                }
            } else {
                // Example: with 20 rows, deselecting one leaves 19, the row click unchecks the
                // box, 19 is not 20, and nothing is cleared.
                val selectedCount = selectedCustomers.size
                customerAdapter?.let {
                    if (selectedCount == it.getItems2().size) {
                        selectedCustomers.clear()
                    }
                }
            }
            // Redraws all rows so check icons match selectedCustomers.
            customerAdapter?.notifyDataSetChanged()
        }

        // 监听搜索框文字变化
        mDataSearchEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            // Any edit leaves select mode and restores the primary action icon. This also fires
            // when a recent tag calls setText, so tag searches start out of select mode as well.
            override fun afterTextChanged(editable: Editable?) {

                setPrimaryActionIcon(IconFont.ion_M目录)
                customerLlSelector.visibility = View.GONE
                customerCbSelector.isChecked = false
                selectMode = false
                setListRefreshEnabled(true)
                // Below two characters the screen returns to the recent-search view: the old
                // keyword's page is saved, the list is emptied, and the pending request for the
                // search URL is cancelled.
                if (editable.toString().length < 2) {
                    saveSearchHistory()
                    hideProgressHud()
                    clearAdapter()
                    setLoading(false)
                    mSearchPageIndicator.visibility = View.GONE
                    mViewSwitcher.displayedChild = 0
                    loadRecentSearches()
                    // Cancels by the search URL, so a reply to the abandoned query cannot fill the
                    // cleared list.
                    ApiClient.getInstance().cancel(SupportHelper.MainApiUrls.searchUrl)
                }
            }
        })

        // 监听输入法搜索
        mDataSearchEdit.setOnKeyListener { _, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                // Acts on key release only, so one Enter press starts one search rather than one
                // on down and one on up.
                if (event.action == KeyEvent.ACTION_UP) {
                    // Whitespace at or below a space is trimmed first, so "a " counts as one
                    // character and is rejected.
                    if (mDataSearchEdit.text.toString().trim { it <= ' ' }.length > 1) {
                        if (mFilterMenu.isOpen()) mFilterMenu.close()
                        dataSearchFilter.keyword = mDataSearchEdit.text.toString().trim()
                        // A saved page for this exact keyword is used only when remembering page
                        // index is enabled; otherwise paging follows createPageInfo.
                        val indexTemp = searchPageMap[dataSearchFilter.keyword]
                        if (indexTemp != null){
                            if (shouldRememberPageIndex){
                                setPendingStartPage(indexTemp)
                            }
                        }
                        // The keyboard is hidden before the refresh so it does not cover the
                        // results.
                        val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                        inputMethodManager.hideSoftInputFromWindow(mDataSearchEdit.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
                        showRefreshing()
                        // Every branch returns false, so the key event is never consumed here and
                        // still reaches the edit text.
                        return@setOnKeyListener false
                    }else{
                        showMessage("输入的内容太短，再多打点字吧！")
                        return@setOnKeyListener false
                    }
                }
            }
            return@setOnKeyListener false
        }

        // Builds the drawer's page picker; picking a page closes the drawer and reloads starting
        // from that page.
        mIndicatorView = createIndicatorView()
        // The page is stored in both the filter and startPage, so the request and the scroll-based
        // page label agree.
        mIndicatorView.setPageListener { index ->
            mDrawerLayout.closeDrawer(GravityCompat.END)
            dataSearchFilter.pageIndex = index
            setPendingStartPage(dataSearchFilter.pageIndex)
            showRefreshing()
        }

        mDrawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
            }

            override fun onDrawerOpened(drawerView: View) {
            }

            // Hides the keyboard when the page drawer closes, whatever closed it.
            override fun onDrawerClosed(drawerView: View) {
                hideKeyboard(mDataSearchEdit.windowToken)
            }

            override fun onDrawerStateChanged(newState: Int) {
            }
        })

        // The page label is the only opener for the page drawer, which createIndicatorView locks
        // against swipes.
        mSearchPageIndicator.setOnClickListener { mDrawerLayout.openDrawer(GravityCompat.END) }

        // First binding of the primary action; changeSelectMode and cancelSelectMode keep
        // rebinding it, so one button toggles select mode.
        setPrimaryActionClickListener {
            systemService.vibrate(40)
            changeSelectMode()
        }

        addRecyclerScrollListener()
    }

    /**
     * Keeps the page label and the picker in step with the scroll position.
     */
    private fun addRecyclerScrollListener() {
        mRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView.layoutManager as LinearLayoutManager
                // Subtracts two from the first visible position and clamps at 0, so the first rows
                // all count as the first page.
                val itemIndex = Math.max(layoutManager.findFirstVisibleItemPosition() - 2, 0)
                // Example: listSize 20, startPage 3 and first visible position 45 give 43 / 20 = 2
                // by integer division, so page 5.
                val currentPage = itemIndex / listSize + startPage
                mSearchPageIndicator.text = "第" + currentPage + "页"
                mIndicatorView.setCurrentPage(currentPage)
            }
        })
    }

    /**
     * Shows the result list, moves the keyword to the front of the recent searches, saves them,
     * then asks CrmApi for page index.
     */
    override fun requestPage(index: Int, callback: ResponseCallback<PagedList<IEnterpriseItemDisplayable>>) {
        mViewSwitcher.displayedChild = 1

        // Removes only the first matching keyword and stops iterating at once, so no duplicate is
        // left when it is re-added in front.
        val iterator = recentSearches.iterator()

        while (iterator.hasNext()) {
            val next = iterator.next()
            if (dataSearchFilter.keyword == next) {
                recentSearches.remove(next)
                break
            }
        }

        // Example: with ["b","a","c"] and keyword "a", the list becomes ["a","b","c"]; a 21st
        // entry drops the oldest, keeping at most 20.
        recentSearches.add(0, dataSearchFilter.keyword)
        if (recentSearches.size > 20) {
            val last = recentSearches.last()
            recentSearches.remove(last)
        }

        // The list is saved on each request, so the history survives even if the search fails.
        TeleStorage.instance.setRecentSearches(recentSearches)
        CrmApi.getInstance().searchEnterprises(index, dataSearchFilter, callback)
        // Recorded after the request is issued, so saveSearchHistory and the page label see the
        // page last requested.
        dataSearchFilter.pageIndex = index
    }

    /**
     * Keeps a typed reference to the adapter so select-all and row clicks can read its items.
     */
    override fun createAdapter(): BaseAdapter<IEnterpriseItemDisplayable, SearchDataViewHolder> {
        customerAdapter = CustomerAdapter(this)
        return customerAdapter!!
    }

    /**
     * On the non-success path, a non-empty result with permission 2048 allows load-more and sets
     * the picker's page count; otherwise load-more is turned off and the page label hidden. In
     * both cases the filter menu is shown again and the picker moves to the current page.
     */
    override fun onDataLoaded(success: Boolean, pagedList: PagedList<IEnterpriseItemDisplayable>?) {
        if (!success) {
            if (pagedList != null && pagedList.items.isNotEmpty() && User.getInstance().hasPermission(2048L)) {
                setLoading(true)
                // Rounds total / listSize up and caps it at 200. Example: total 4501 with listSize
                // 20 gives 225 + 1 = 226, shown as 200.
                var totalPage = total / listSize + if (total % listSize == 0) 0 else 1
                if (totalPage > 200) {
                    totalPage = 200
                }
                mIndicatorView.setTotalPages(totalPage)
                mSearchPageIndicator.visibility = View.VISIBLE
                // Shows the page held in the filter, the page requestPage last recorded.
                mSearchPageIndicator.text = "第" + dataSearchFilter.pageIndex + "页"
            } else {
                mRecyclerView.setLoadMoreEnabled(false)
                mSearchPageIndicator.visibility = View.GONE
            }
        }
        // Undoes the hiding done in onPageStart, so the filter menu comes back once data arrives.
        mFilterMenu.setFilterMenuVisible(true)
        mIndicatorView.setCurrentPage(dataSearchFilter.pageIndex)
    }

    /**
     * When the base class reports no further loading, load-more is turned off and the filter menu
     * hidden until onDataLoaded.
     */
    override fun onPageStart(shouldLoadMore: Boolean, pageItemCount: Int) {
        if (!shouldLoadMore) {
            mRecyclerView.setLoadMoreEnabled(false)
            mFilterMenu.setFilterMenuVisible(false)
        }
    }

    /**
     * Turns load-more back on after a load that reports no further loading.
     */
    override fun onLoadComplete(shouldLoadMore: Boolean) {
        if (!shouldLoadMore) {
            mRecyclerView.setLoadMoreEnabled(true)
        }
    }

    /**
     * A pending start page wins once; otherwise a search starts at page 1 if refresh-page-index is
     * enabled, or at startPage if not.
     */
    override fun createPageInfo(): PagingConfig{
        // The flag is cleared here, so only the next paging config uses the pending page.
        if (pageIndexPending){
            pageIndexPending = false
            return PagingConfig(startPage, 1, 200, true)
        }
        if (firstPageOnly) return PagingConfig(1, 1, 200, true)
        return PagingConfig(startPage, 1, 200, true)
    }

    /**
     * Replaces the in-memory list with the saved one and shows it as tags; when nothing is saved,
     * the heading and the tag area are hidden.
     */
    private fun loadRecentSearches() {
        val list = TeleStorage.instance.getRecentSearches()
        if (list != null) {
            recentSearches.clear()
            recentSearches = list
            mDataRecentTextView.visibility = View.VISIBLE
            mDataRecentFlowLayout.visibility = View.VISIBLE
            setRecentTags(recentSearches)

        } else {
            mDataRecentTextView.visibility = View.GONE
            mDataRecentFlowLayout.visibility = View.GONE
        }
    }

    /**
     * Shows a shimmer over the count panel while the dashboard request is pending, then fills in
     * the four counts.
     */
    private fun loadStats() {
        // The same shimmer handle is stopped from both callbacks, so it is kept in a local
        // captured by them.
        val b = FiftyShadesOf.with(this)
        b.on(R.id.ac_data_ll_num).start()
        CrmApi.getInstance().getDashboard(object : ResponseCallback<ContactStats> {
            override fun onError(errCode: Int, message: String?) {
                b.stop()
            }

            override fun onSuccess(data: ContactStats?) {
                if (data != null) {
                    b.stop()
                    mDataTvNumCompany.text = formatNumber(data.total)
                    mPhoneNumTextView.text = formatNumber(data.telCount)
                    mLastAddedView.text = formatNumber(data.newToday)
                    mTodayUpdatedNumView.text = formatNumber(data.modifyTotal)
                }
            }
        })
    }

    /**
     * Groups thousands with the default locale's separator, e.g. 1234567 becomes "1,234,567" in an
     * English locale.
     */
    fun formatNumber(data: Long): String {
        val df = DecimalFormat("#,###")
        return df.format(data)
    }

    /**
     * Enters select mode: refresh, filter menu and page label are turned off, the selection is
     * cleared, and all rows are redrawn to show check icons.
     */
    private fun changeSelectMode() {
        selectAllPending = true
        selectMode = true
        setListRefreshEnabled(false)
        setPrimaryActionText("取消")
        customerLlSelector.visibility = View.VISIBLE
        mFilterMenu.setFilterMenuVisible(false)
        selectedCustomers.clear()
        customerAdapter?.notifyDataSetChanged()
        mSearchPageIndicator.visibility = View.GONE
        // Rebinds the primary action so the next press cancels instead of entering select mode
        // again.
        setPrimaryActionClickListener { cancelSelectMode() }
    }

    /**
     * Reverses changeSelectMode step by step and restores the original primary action, including
     * the vibration.
     */
    private fun cancelSelectMode() {
        selectAllPending = false
        selectMode = false
        setListRefreshEnabled(true)
        setPrimaryActionIcon(IconFont.ion_M目录)
        customerLlSelector.visibility = View.GONE
        customerCbSelector.isChecked = false
        mFilterMenu.setFilterMenuVisible(true)
        selectedCustomers.clear()
        customerAdapter?.notifyDataSetChanged()
        mSearchPageIndicator.visibility = View.VISIBLE
        // Rebinding here pairs with changeSelectMode, keeping the button toggling.
        setPrimaryActionClickListener {
            systemService.vibrate(40)
            changeSelectMode()
        }
    }

    /**
     * Load-more is enabled only for users with permission 2048; for others it stays off whatever
     * canLoadMore says.
     */
    private fun setLoading(canLoadMore: Boolean) {
        if (User.getInstance().hasPermission(2048L))
            mRecyclerView.setLoadMoreEnabled(canLoadMore)
        else
            mRecyclerView.setLoadMoreEnabled(false)
    }

    /**
     * 确认导入
     */
    fun bigDateConfirm(v: View) {
        // Builds a comma-joined key list with a trailing comma that the sheet listener strips off;
        // for keys a and b it is "a,b,".
        val list = selectedCustomers.keys
        val stringBuffer = StringBuffer()

        for (cid in list) {
            val data = selectedCustomers[cid]
            if (data != null) {
                stringBuffer.append(data.key).append(",")
            }
        }

        // Checked after joining, so an empty selection shows a message and opens no sheet.
        if (list.size < 1) {
            showMessage("至少选择一个")
            return
        }

        // Gravity 17 centres the title.
        val builder = BottomSheet.Builder(this)
        builder.title("导入类型")
        builder.titleTextSize(12f)
        builder.gravity(17)

        val importTypes = ArrayList<String>()
        importTypes.add("导入到公海")
        // The second import choice is offered only with permission 4096, so sheet id 1 exists only
        // then.
        if (User.getInstance().hasPermission(4096L)) {
            importTypes.add("导入并领取客户")
        }

        // Sheet ids equal list indexes, which the when block below matches as 0 and 1.
        for (i in 0 until importTypes.size) {
            builder.sheet(i, Html.fromHtml("<font color='#666666'>" + importTypes[i] + "</font>"))
        }
        builder.divider()
        // The cancel entry uses id 1000, which no branch matches, so it only closes the sheet.
        builder.sheet(1000, Html.fromHtml("<font color='#999999'>取消</font>"), 17)
        // Both import branches drop the final comma with substring(0, length - 1) before sending.
        builder.listener(DialogInterface.OnClickListener { _, which ->
            when (which) {
                0 -> {
                    // The buffer is non-empty here because at least one entry was needed to open
                    // the sheet.
                    val bigDateCids = stringBuffer.toString().substring(0, stringBuffer.toString().length - 1)
                    importToPublicPool(bigDateCids)
                }

                1 -> {
                    val bigDateCids1 = stringBuffer.toString().substring(0, stringBuffer.toString().length - 1)
                    importToMyCustomers(bigDateCids1)
                }
            }
        })
        builder.build()
        builder.show()
    }

    /**
     * Imports the comma-joined keys with the current keyword as type 2; on success it leaves
     * select mode and posts true on the customer_state_changed EventBus tag, and on error it shows
     * the message.
     */
    fun importToPublicPool(data: String) {
        showHUD("")
        // onFinish is treated as success; errors arrive through onError.
        CrmApi.getInstance().importCustomers(data, dataSearchFilter.keyword, 2, object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                snack("导入成功，可到客户公海查看")
                cancelSelectMode()
                EventBus.getDefault().post(true, "customer_state_changed")
            }

            override fun onError(statusCode: Int, msg: String?) {
                dismissAllHud()
                showErrorHud(msg)
            }
        })
    }

    /**
     * Same flow as importToPublicPool but sends type 1 and a different success message.
     */
    private fun importToMyCustomers(bigDateCids1: String) {
        showHUD("")
        CrmApi.getInstance().importCustomers(bigDateCids1, dataSearchFilter.keyword, 1, object : RequestListener {
            override fun onFinish() {
                dismissAllHud()
                snack("导入成功，可到我的客户查看")
                cancelSelectMode()
                EventBus.getDefault().post(true, "customer_state_changed")
            }

            override fun onError(statusCode: Int, msg: String?) {
                dismissAllHud()
                showErrorHud(msg)
            }
        })
    }

    /**
     * Stores the picked filter value by type and reruns the search with the current text; a value
     * of any other type, including null, changes no filter field but still refreshes.
     */
    private fun applyFilter(`object`: Any?) {
        hideProgressHud()
        clearAdapter()
        // Area and Category also set the open tab's text to the picked name.
        if (`object` is Area) {    //设置省市
            mFilterMenu.setTabText(`object`.name)
            dataSearchFilter.area = `object`
        } else if (`object` is Category) {
            mFilterMenu.setTabText(`object`.name)
            dataSearchFilter.category = `object`
        } else if (`object` is BetterDoubleGridView.GridItem) {
            dataSearchFilter.capital = `object`.capital
            dataSearchFilter.phoneType = `object`.phone
            dataSearchFilter.establishDate = `object`.establishmentDate
        }
        // The keyword is re-read from the box, so a filter change searches the text shown even if
        // Enter was never pressed.
        dataSearchFilter.keyword = mDataSearchEdit.text.toString().trim()
        mFilterMenu.close()
        showRefreshing()
    }

    /**
     * Shows recent keywords as tags; tapping one fills the search box and searches it.
     */
    private fun setRecentTags(items: List<String>) {
        mDataRecentFlowLayout.setTags(items)   //加载最近搜索
        mDataRecentFlowLayout.setOnTagClickListener(TagGroup.OnTagClickListener { tag ->
            dataSearchFilter.keyword = tag
            // setText fires the TextWatcher, which leaves select mode before the search below
            // starts.
            mDataSearchEdit.setText(dataSearchFilter.keyword)
            mDataSearchEdit.setSelection(dataSearchFilter.keyword.length)
            // Same saved-page rule as the Enter key: it resumes only when remembering page index
            // is on.
            val indexTemp = searchPageMap[dataSearchFilter.keyword]
            if (indexTemp != null){
                if (shouldRememberPageIndex){
                    setPendingStartPage(indexTemp)
                }
            }
            hideKeyboard(mDataSearchEdit.windowToken)
            showRefreshing()
        })
    }

    /**
     * Builds the two-column area filter with a synthetic first province named only by its label;
     * choosing a city on the right passes it to applyFilter.
     */
    private fun createAreaFilterView(): View {

        val areaList = AreaLoader.loadProvinces()
        val all = ArrayList<Province>()
        val infoString = JSONObject()
        try {
            infoString.put("name", "全国")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The synthetic province is built from JSON holding just a name, so its cities come from
        // however Province handles a missing list.
        val wholeCountry = Province(infoString)
        all.add(wholeCountry)
        all.addAll(areaList)

        // Both columns share the filter text colour selector; the right column uses white
        // backgrounds and wider side padding than its top and bottom.
        val view = DoubleListView<Province, City>(mContext)
                .setLeftAdapter(object : DoubleListAdapter<Province>(null, mContext) {
                    override fun getItemText(item: Province): String {
                        return item.name
                    }

                    override fun initCheckedTextView(item: FilterCheckedTextView) {
                        item.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(this@SearchDataActivity.mContext, R.color.selector_tv_filter))
                        val padding = TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15)
                        item.setPadding(padding, padding, padding, padding)
                    }
                })
                .setRightAdapter(object : DoubleListAdapter<City>(null, mContext) {
                    override fun getItemText(item: City): String {
                        return item.name
                    }

                    override fun initCheckedTextView(item: FilterCheckedTextView) {
                        item.setPadding(
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 25),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 25),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 10)
                        )
                        item.setBackgroundResource(android.R.color.white)
                        item.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(this@SearchDataActivity.mContext, R.color.selector_tv_filter))
                    }
                })
                .setChildProvider(object : DoubleListView.ChildProvider<Province, City> {
                    override fun getChildren(leftAdapter: Province, parentPosition: Int): List<City> {
                        return leftAdapter.cities
                    }
                })
                .setSelectionListener(DoubleListView.SelectionListener<Province, City> { _, children ->
                    applyFilter(children)
                })

        // Selects the synthetic first province and shows its cities, so the menu opens on the
        // catch-all choice.
        view.setLeftList(all, 0)
        view.setRightList(wholeCountry.cities, 0)
        return view
    }

    /**
     * Builds the two-column category filter the same way, with a synthetic parent whose only child
     * has the same label, so choosing it passes that child to applyFilter.
     */
    private fun createCategoryFilterView(): View {
        val categories = CategoryLoader.loadCategories()
        val all = ArrayList<ParentCategory>()
        val jsonObject = JSONObject()
        try {
            jsonObject.put("name", "不限行业")
            val jsonObject1 = JSONObject()
            jsonObject1.put("name", "不限行业")
            val jsonArray = JSONArray()
            jsonArray.put(jsonObject1)
            jsonObject.put("childs", jsonArray)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Named wholeCountry, but it is the catch-all category parent placed first.
        val wholeCountry = ParentCategory(jsonObject)
        all.add(wholeCountry)
        all.addAll(categories)

        val view = DoubleListView<ParentCategory, ChildCategory>(mContext)
                .setLeftAdapter(object : DoubleListAdapter<ParentCategory>(null, mContext) {
                    override fun getItemText(item: ParentCategory): String {
                        return item.name
                    }

                    override fun initCheckedTextView(item: FilterCheckedTextView) {
                        item.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(this@SearchDataActivity.mContext, R.color.selector_tv_filter))
                        item.setPadding(
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15)
                        )
                    }
                }).setRightAdapter(object : DoubleListAdapter<ChildCategory>(null, mContext) {
                    override fun getItemText(item: ChildCategory): String {
                        return item.name
                    }

                    override fun initCheckedTextView(item: FilterCheckedTextView) {
                        item.setPadding(
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 25),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 15),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 25),
                                TimeUtils.convertDpToPx(this@SearchDataActivity.mContext, 10))
                        item.setBackgroundResource(android.R.color.white)
                        item.setTextColor(android.support.v4.content.ContextCompat.getColorStateList(this@SearchDataActivity.mContext, R.color.selector_tv_filter))
                    }
                })
                .setChildProvider(object : DoubleListView.ChildProvider<ParentCategory, ChildCategory> {
                    override fun getChildren(leftAdapter: ParentCategory, parentPosition: Int): List<ChildCategory> {
                        return leftAdapter.children
                    }
                })
                .setSelectionListener(DoubleListView.SelectionListener<ParentCategory, ChildCategory> { _, children ->
                    applyFilter(children)
                })

        // Selects the catch-all parent first, and its single child becomes the initial right list.
        view.setLeftList(all, 0)

        view.setRightList(wholeCountry.children, 0)

        return view
    }

    /**
     * Grid filter whose selected item goes to applyFilter, which reads its capital, phone and
     * establishment date.
     */
    private fun createGridFilterView(): View {

        return BetterDoubleGridView(mContext)
                .setOnResultListener(BetterDoubleGridView.OnGridItemSelectListener { item ->
                    applyFilter(item)
                }).setupAdapter()
    }

    /**
     * Inflates the page list layout into nav_view and wraps it in a PagePickerView.
     */
    private fun createIndicatorView(): PagePickerView {
        // Locks the end drawer closed against swipes; the page label opens it in code.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, GravityCompat.END)
        val navigationView = findViewById<LinearLayout>(R.id.nav_view)
        // Passing nav_view as the root attaches the layout to it, and the returned view is that
        // root.
        val view = layoutInflater.inflate(R.layout.layout_page_list, navigationView)
        return PagePickerView(view)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_search_data
    }

    /**
     * Binds one enterprise row and handles taps that toggle its selection.
     */
    inner class SearchDataViewHolder(itemView: View) : ReloadViewHolder<IEnterpriseItemDisplayable>(itemView) {

        private val companyText: TextView = itemView.findViewById(R.id.item_customer_tv_company)
        private val categoryText: TextView = itemView.findViewById(R.id.item_customer_tv_category)
        private val scopeText: TextView = itemView.findViewById(R.id.item_customer_tv_scope)
        private val countText: TextView = itemView.findViewById(R.id.item_customer_tv_count)
        private val locationText: TextView = itemView.findViewById(R.id.item_customer_tv_location)
        private val timeText: TextView = itemView.findViewById(R.id.item_customer_tv_time)
        private val checkIcon: TextView = itemView.findViewById(R.id.item_customer_check)

        /**
         * Items are cast to BigDataBean, so any other IEnterpriseItemDisplayable type here throws
         * a ClassCastException.
         */
        override fun bind(data: IEnterpriseItemDisplayable, position: Int) {
            val item = data as BigDataBean
            val company = item.entName
            // Search hits come wrapped in em tags and are recoloured with primaryColor; the scope
            // text below is recoloured with a fixed dark grey.
            companyText.text = (Html.fromHtml(company.replace("<em>", "<font color='$primaryColor'>").replace("</em>", "</font>")))
            // Empty or null scope and remark show a placeholder instead of blank text.
            if (TextUtils.isEmpty(item.opScope)) {
                scopeText.text = "暂无"
            } else {
                val scpoe = item.opScope
                scopeText.text = (Html.fromHtml(scpoe.replace("<em>", "<font color='#333333'>").replace("</em>", "</font>")))
            }

            if (TextUtils.isEmpty(item.remark)) {
                categoryText.text = "暂无"
            } else {
                categoryText.text = item.remark
            }
            countText.text = Html.fromHtml("预计<font color='#ff0000'>" + item.contactsCount + "</font>个联系人")
            // Province, city and district are joined with no separator.
            val location = String.format("%s%s%s", item.province, item.city, item.district)
            locationText.text = location
            timeText.text = item.estDate

            // The check icon shows only in select mode, and the tap handler below tests that
            // visibility.
            if (selectMode) {
                checkIcon.visibility = View.VISIBLE
            } else {
                checkIcon.visibility = View.GONE
            }

            // The icon state comes from selectedCustomers on every bind, so recycled rows do not
            // keep another row's state.
            if (selectedCustomers[item.cid] != null) {
                checkIcon.setBackgroundResource(R.drawable.ic_customer_selected)
            } else {
                checkIcon.setBackgroundResource(R.drawable.ic_customer_unselect)
            }

            // Taps act only while the check icon is visible, which means select mode.
            itemView.setOnClickListener {
                if (checkIcon.visibility == View.VISIBLE) {
                    if (selectedCustomers[item.cid] != null) {
                        selectedCustomers.remove(item.cid)
                        checkIcon.setBackgroundResource(R.drawable.ic_customer_unselect)
                    } else {
                        // Adding stops at 100 entries and shows a notice instead.
                        if (selectedCustomers.size < 100) {
                            selectedCustomers[item.cid] = item
                            checkIcon.setBackgroundResource(R.drawable.ic_customer_selected)
                        } else {
                            snack("一次操作最多选择100条")
                        }
                    }

                    // Syncs the select-all box, checked only when the selection count equals the
                    // row count; changing it runs the box's listener.
                    val size = selectedCustomers.size
                    val datas = customerAdapter?.getItems2()
                    // A null adapter leaves the box unchecked.
                    customerCbSelector.isChecked = datas != null && size == datas.size
                }
            }

        }

    }

    /**
     * Back closes the page drawer first, then the filter menu, and leaves the screen only when
     * neither is open.
     */
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(GravityCompat.END)) {
            mDrawerLayout.closeDrawer(GravityCompat.END)
        } else if (mFilterMenu.isOpen()) {
            mFilterMenu.close()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Saves the current keyword's page, capped at 200 to match the picker's limit, and persists
     * the whole map.
     */
    private fun saveSearchHistory() {
        if (null != dataSearchFilter.keyword) {
            if ((searchPageMap[dataSearchFilter.keyword]) != null) {
                searchPageMap.remove(dataSearchFilter.keyword)
            }
            searchPageMap.remove(dataSearchFilter.keyword)
            // Example: page 250 is saved as 200, page 7 as 7.
            if (dataSearchFilter.pageIndex > 200)
                searchPageMap.put(dataSearchFilter.keyword, 200)
            else
                searchPageMap.put(dataSearchFilter.keyword, dataSearchFilter.pageIndex)
            // The whole map is written each time, so the stored copy matches the map in memory.
            TeleStorage.instance.setSearchKeyMap(searchPageMap)
        }
    }

    /**
     * Stops any vibration and saves the current keyword's page when the screen is destroyed.
     */
    override fun onDestroy() {
        super.onDestroy()
        systemService.cancel()
        saveSearchHistory()
    }

    /**
     * A touch down outside an open filter menu closes it and is consumed; a touch up outside the
     * search box hides the keyboard and still passes the touch on.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Returning true below keeps that touch from reaching the views under the menu.
        if (ev != null && MotionEvent.ACTION_DOWN == ev.action && mFilterMenu.isOpen()) {
            val processed = TimeUtils.isTouchInsideView(mFilterMenu, ev)
            if (!processed) {
                mFilterMenu.close()
                return true
            }
        }
        // The touch is still dispatched after the keyboard is hidden, so the touched view gets its
        // click.
        if (ev != null && MotionEvent.ACTION_UP == ev.action
                && !TimeUtils.isTouchInsideView(mDataSearchEdit, ev)) {
            hideKeyboard(mDataSearchEdit.windowToken)
        }
        return super.dispatchTouchEvent(ev)
    }

    companion object

}
