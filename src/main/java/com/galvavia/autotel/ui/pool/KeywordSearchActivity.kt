/*
 * Runs a paged number-pool search screen in one of two modes, chosen from the launch intent: a
 * keyword search the user types, or a fixed recommendation list whose titles are joined into the
 * query. Both modes share one mutable SearchFilter2. The filter drawer's completion callback fills
 * it, and requestSearch sends it to the API, so drawer choices take effect on the next refresh.
 * After a successful load the bottom bar shows the total, plus a save button when the result is
 * non-empty. Saving serializes the same filter into JSON and posts a change event. The companion's
 * two launchers set the extras that onCreate reads.
 */
package com.galvavia.autotel.ui.pool

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.widget.DrawerLayout
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.LinearLayout
import android.widget.ViewFlipper
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.HistorySearchActivity
import com.galvavia.autotel.base.PagingConfig
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.dialog.NumberPoolSaveDialog
import com.galvavia.autotel.more.MoreFilterView
import com.galvavia.autotel.support.bindView
import com.galvavia.display.INumberPoolSearchResultDisplayable
import com.galvavia.display.IRecommendDisplayable
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.SectionHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.paging.PagedList
import com.galvavia.model.SearchFilter2
import com.galvavia.model.User
import com.galvavia.model.area.City
import com.galvavia.model.categorys.ParentCategory
import com.galvavia.model.type.FilterPhone
import com.galvavia.model.type.MobileCarrier
import com.galvavia.model.type.SearchFilterCapital
import com.galvavia.model.type.SearchFilterEstablishmentDate
import com.galvavia.support.TimeUtils
import org.json.JSONObject
import org.simple.eventbus.EventBus

/**
 * The base class owns paging, the input view, history and the adapter; this subclass supplies the
 * request, the row holder and the layout hooks the base class calls.
 */
class KeywordSearchActivity : HistorySearchActivity<INumberPoolSearchResultDisplayable, KeywordSearchActivity.KeywordSearchViewHolder>() {

    private val mBottomLayout by bindView<LinearLayout>(R.id.mBottomLayout)
    private val navBarFlipper by bindView<ViewFlipper>(R.id.navBarFlipper)
    private val mSearchResultTotalView by bindView<AppCompatTextView>(R.id.keyword_search_total)
    private val mDrawerLayout by lazy { findViewById<DrawerLayout>(R.id.drawer_layout) }
    private val mSearchSaveButton by bindView<AppCompatButton>(R.id.keyword_search_save)
    /**
     * Null when launched through startWithRecommend, which sets no "params" extra; that null is
     * what selects recommend mode.
     */
    private val mSearchType by lazy {
        intent.getStringExtra("params")
    }
    /**
     * The cast is unchecked because the list's element type can't be verified at runtime; as?
     * yields null if the extra is missing or not an ArrayList.
     */
    @Suppress("UNCHECKED_CAST")
    private val mRecommendData by lazy {
        intent.getSerializableExtra("params_recommend") as? ArrayList<IRecommendDisplayable>
    }
    /**
     * True only for launches through start(); onCreate, requestSearch, historyKey and saveSearch
     * read it to choose between the two flows.
     */
    private val isSearchMode by lazy {
        mSearchType != null
    }
    /**
     * Last values returned by the drawer, kept so the drawer can be reopened showing the same
     * selection.
     */
    private var city: City? = null
    private var category: ParentCategory? = null
    private var categories: List<SectionHolder<ItemHolder<String>>>? = null
    /**
     * A single filter instance shared by the drawer callback, requestSearch and saveSearch; it is
     * changed in place, never rebuilt.
     */
    private val searchParams = SearchFilter2()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (isSearchMode) {
            title = intent.getStringExtra("params_title")
            // The search type becomes a flag entry, e.g. type "x" gives extraParams {x=true}; the
            // !! holds because isSearchMode means mSearchType is non-null.
            searchParams.extraParams = hashMapOf(mSearchType!! to true)
            mInputView.hint = intent.getStringExtra("params_argument_1")
        } else {
            title = "猫眼推荐"
            mInputView.visibility = View.GONE
            navBarFlipper.displayedChild = 1

            val recommendKeywords = arrayListOf<String?>()
            mRecommendData?.forEach {
                recommendKeywords.add(it.title)
            }

            // Titles are comma-joined, e.g. titles A and B give "A,B"; a null title becomes the
            // text "null", and a missing list gives an empty string.
            searchParams.companyId = recommendKeywords.joinToString(",")

            // Recommend mode has no typed keyword to start a search, so the first load is
            // triggered here.
            showRefreshing()
        }

        val drawerView = createNavigationDrawer()
        drawerView.setOnCloseCallback {
            mDrawerLayout?.closeDrawer(Gravity.END)
        }
        // Runs when the user confirms the drawer: it replaces the stored selection, rewrites
        // searchParams from it and then refreshes.
        drawerView.setOnFilterComplete { cityResult: City?, categoryResult: ParentCategory?, holders: List<SectionHolder<ItemHolder<String>>>? ->
            city = cityResult
            category = categoryResult
            categories = holders

            searchParams.area = city
            searchParams.category = category

            // Each section's first selected item carries the value for its filter
            holders?.forEach {
                // Sections whose sid is not listed here are ignored, and filters whose section is
                // absent from holders keep their previous value. Item data that isn't numeric
                // makes toInt throw NumberFormatException.
                when (it.sid) {
                    "website" -> {
                        searchParams.site = it.childItems.getOrNull(0)?.data?.toInt()
                    }
                    "capital" -> {
                        // Enum filters are matched by ordinal: data "2" selects the constant with
                        // ordinal 2, while null data or an out-of-range number sets the field to
                        // null.
                        searchParams.capital = SearchFilterCapital.values().find { item ->
                            it.childItems.getOrNull(0)?.data?.toInt() == item.ordinal
                        }
                    }
                    "operation" -> {
                        searchParams.operatingStatus = it.childItems.getOrNull(0)?.data?.toInt()
                    }
                    "established" -> {
                        searchParams.establishDate = SearchFilterEstablishmentDate.values().find { date ->
                            val value = it.childItems.getOrNull(0)?.data
                            // Null data is checked explicitly here, but the outcome matches the
                            // other enum cases: no constant is found.
                            value != null && value.toInt() == date.ordinal
                        }
                    }
                    "contact_way" -> {
                        searchParams.phoneType = FilterPhone.values().find { item ->
                            item.ordinal == it.childItems.getOrNull(0)?.data?.toInt()
                        }
                    }
                    "entype" -> {
                        searchParams.entType = it.childItems.getOrNull(0)?.data?.toInt()
                    }
                    "carrier" -> {
                        searchParams.carrier = MobileCarrier.values().find { item ->
                            item.ordinal == it.childItems.getOrNull(0)?.data?.toInt()
                        }
                    }
                    "email" -> {
                        searchParams.email = it.childItems.getOrNull(0)?.data?.toInt()
                    }
                    "trademark" -> {
                        searchParams.trademark = it.childItems.getOrNull(0)?.data?.toInt()
                    }
                }
            }

            // Reloads the list so the rewritten searchParams are used.
            showRefreshing()
        }

        setPrimaryActionText("筛选")
        setNavBarVisible(false)
        setPrimaryActionClickListener {
            // Pushes the stored selection back into the drawer before opening, so it shows what is
            // currently applied; before the first apply an empty list is passed.
            drawerView.applySelectedFilters(city, category, categories ?: emptyList())
            mDrawerLayout.openDrawer(Gravity.END)
        }

        mSearchSaveButton.setOnClickListener {
            showSaveDialog()
        }
    }

    private fun createNavigationDrawer(): MoreFilterView {
        // Locking it closed disables swipe gestures, so the drawer opens only through the primary
        // action set in onCreate.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.END)
        val navigationView = findViewById<LinearLayout>(R.id.nav_view)
        val moreFilterView = MoreFilterView(this)
        // The filter view is added to nav_view on each call, so this must run only once per
        // activity.
        navigationView.addView(moreFilterView)
        return moreFilterView
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_number_pool_keyword_search
    }

    override fun createPageInfo(): PagingConfig {
        return PagingConfig(1, 1)
    }

    /**
     * In recommend mode pageNo and keyword are ignored, and the records endpoint receives the
     * filter built in onCreate and by the drawer.
     */
    override fun requestSearch(pageNo: Int, keyword: String?, callback: ResponseCallback<PagedList<INumberPoolSearchResultDisplayable>>) {
        if (isSearchMode) {
            searchParams.pageIndex = pageNo
            searchParams.keyword = keyword
            CrmApi.getInstance().searchNumberPool(searchParams, callback)
        } else {
            CrmApi.getInstance().searchNumberPoolRecords(searchParams, callback)
        }
    }

    /**
     * Hides the nav bar and bottom bar while history is shown; onLoadComplete makes the bottom bar
     * visible again after a successful load.
     */
    override fun showSearchHistory() {
        super.showSearchHistory()
        setNavBarVisible(false)
        mBottomLayout.visibility = View.GONE
    }

    /**
     * A failed load leaves the bottom bar and the total unchanged.
     */
    override fun onLoadComplete(loadFailed: Boolean) {
        if (!loadFailed) {
            mBottomLayout.visibility = View.VISIBLE
            // This holds the item list; the nav bar and save button appear only when it has at
            // least one item.
            val count = mAdapter?.getItemList()
            if (count != null && count.isNotEmpty()) {
                setNavBarVisible(true)
                mSearchSaveButton.visibility = View.VISIBLE
            } else {
                setNavBarVisible(false)
                mSearchSaveButton.visibility = View.GONE
            }

            mBottomLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.slide_bottom_in))

            // Integer.toHexString of an opaque color gives eight digits with alpha first, e.g.
            // ff3f51b5, and substring(2) drops the alpha to leave 3f51b5 for the font tag.
            val text = "共 <font color='#" + Integer.toHexString(getResColor(R.color.colorPrimary)).substring(2) + "'>${total}</font> 条"
            mSearchResultTotalView.text = Html.fromHtml(text)
        }
    }

    override val inputViewId: Int get() {
        return R.id.keyword_search_input
    }

    /**
     * Keeps a separate history for each search type; in recommend mode mSearchType is null, so the
     * key ends in the text null.
     */
    override val historyKey: String get() {
        return "number_pool_keyword_$mSearchType"
    }

    override fun createViewHolder(parent: ViewGroup): KeywordSearchViewHolder {
        return KeywordSearchViewHolder(parent)
    }

    override val historyLimit: Int get() {
        return 20
    }

    private fun showSaveDialog() {
        NumberPoolSaveDialog.SaveDialogBuilder(this)
                .onConfirm { name, description ->

                    saveSearch(name, description)
                }.build().show()
    }

    /**
     * Builds the save payload from the current searchParams; type is "1" for keyword search and
     * "2" for recommend mode.
     */
    private fun saveSearch(name: String, description: String) {
        showHUD("保存")
        val saveData = JSONObject()
        saveData.put("name", name)
        saveData.put("type", if (isSearchMode) "1" else "2")
        saveData.put("comment", description)
        saveData.put("employeeName", User.getInstance().name)
        // This is the keyword last written by requestSearch in keyword mode.
        saveData.put("queryWord", searchParams.keyword)
        val query = searchParams.toJsonObject()
        query.put("plain", false)
        saveData.put("query", query)
        saveData.put("queryName", searchParams.toLabelArray())

        CrmApi.getInstance().saveData(saveData, object : RequestListener {
            override fun onFinish() {
                // Posted under the tag "number_pool_changed", so subscribers to that tag learn
                // that a pool was saved.
                EventBus.getDefault().post(true, "number_pool_changed")
                dismissAllHud()
                // Recommend mode closes the screen after saving, while keyword mode stays open for
                // further searches.
                if (!isSearchMode) {
                    finish()
                } else {
                    resetAndShowSuccessSnack("号码池保存成功")
                }
            }

            override fun onError(code: Int, message: String?) {
                resetAndShowErrorSnack("号码池保存失败：$message($code)")
            }
        })
    }

    /**
     * If the filter drawer is open, Back closes it; only a press with the drawer closed reaches
     * the base behaviour.
     */
    override fun onBackPressed() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END)
        } else {
            super.onBackPressed()
        }
    }

    /**
     * It is an inner class because it inflates its row with the activity's layoutInflater and
     * reads primaryColor.
     */
    inner class KeywordSearchViewHolder(parent: ViewGroup) : ReloadViewHolder<INumberPoolSearchResultDisplayable>(layoutInflater.inflate(R.layout.item_keyword_search_result, parent, false)) {

        private val iNameView: AppCompatTextView by lazy {
            itemView.findViewById<AppCompatTextView>(R.id.item_keyword_search_name)
        }
        private val iIndustryView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.item_keyword_search_industry)
        }
        private val iScopeView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.item_keyword_search_scope)
        }
        private val iLocationView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.item_keyword_search_location)
        }
        private val iTimeView: TextView by lazy {
            itemView.findViewById<TextView>(R.id.item_keyword_search_time)
        }

        override fun bind(data: INumberPoolSearchResultDisplayable, position: Int) {
            // <em> markers in the number are rewritten as font tags, e.g. "13<em>88</em>" shows 88
            // in primaryColor.
            iNameView.text = Html.fromHtml(data.number.replace("<em>", "<font color='$primaryColor'>")
                    .replace("</em>", "</font>"))
            iIndustryView.text = data.city
            iScopeView.text = data.operator
            iLocationView.text = data.status
            // A null count shows "--" instead of a date.
            iTimeView.text = data.count?.let { TimeUtils.formatTimestamp(it, "yyyy年MM月dd") } ?: "--"
        }
    }

    companion object Launcher {

        /**
         * Sets "params", so the screen opens in keyword-search mode with the given title and input
         * hint.
         */
        fun start(context: Context, title: String, hint: String, type: String) {
            val launcher = Intent(context, KeywordSearchActivity::class.java)
            launcher.putExtra("params", type)
            launcher.putExtra("params_title", title)
            launcher.putExtra("params_argument_1", hint)
            context.startActivity(launcher)
        }

        /**
         * Omits "params", which makes isSearchMode false; the list travels as a Serializable
         * intent extra.
         */
        fun startWithRecommend(context: Context, data: ArrayList<IRecommendDisplayable>) {
            val launcher = Intent(context, KeywordSearchActivity::class.java)
            launcher.putExtra("params_recommend", data)
            context.startActivity(launcher)
        }
    }
}
