/*
 * Shows a paged, filterable list of called sales tasks and opens a playback screen for the tapped
 * row. All query state lives in one shared filterOptions object. Member selection, the time tab,
 * the customer-type tab and the "more" filter sections each write into it and then call
 * refreshData, which leads to requestData sending the same object to CrmApi.listCalledTasks. The
 * scene section's entries come asynchronously from the speech templates of the current staff or
 * department, and are fetched again whenever that scope changes. PacketViewHolder renders each
 * SaleTaskCallDetail row and looks up customer type names in the stored intent types.
 */
package com.galvavia.autotel.ui.home.market

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatImageView
import android.text.Html
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ItemCallback
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.capsule.MarketFilterOptions
import com.galvavia.common.TeleStorage
import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.filter.FilterAdapter
import com.galvavia.filter.FilterMenu
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.FilterItemType
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.Section
import com.galvavia.filter.more.item.SectionHolder
import com.galvavia.filter.more.item.SelectionOptions
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.manager.Member
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.SaleTaskCallDetail
import com.galvavia.model.salescat.SalesFollowState
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.support.DurationFormatter
import com.maning.mndialoglibrary.MProgressDialog
import com.zzwx.log.Logger
import com.zzwx.utils.Utility
import org.json.JSONObject
import java.util.ArrayList
import java.util.Date

class TelemarketingFragment : FilterMenuFragment<ITaskCalledDisplayable, TelemarketingFragment.PacketViewHolder>(), ItemCallback<ITaskCalledDisplayable> {

    /**
     * Copy of the stored customer types, taken on first access, which is the first bind of a row
     * with a category. It stays empty if storage returns null, and later storage changes are not
     * seen.
     */
    private val mIntentType by lazy { ArrayList<IntentCustomerType>().also {
        val types = TeleStorage.instance.getCustomerTypes()
        types?.let { needles -> it.addAll(needles) }
    } }
    /**
     * Default query: the current user as staff, unread only (readState 0, matching the pre-checked
     * unread item), sorted by time descending as a JSON string, with state "5".
     */
    private val filterOptions = MarketFilterOptions().also {
        it.staff = User.getInstance().id
        it.readState = 0
        it.sort = JSONObject().apply { put("time", "desc") }.toString()
        it.state = "5"
    }
    private val sceneItem : Section<CheckableItem>
    /**
     * The list handed to loadSpeechTemplates becomes the scene section's own child list, so a
     * successful response fills the section after it is created. Until the response arrives the
     * section has no entries.
     */
    init {
        val list = ArrayList<ItemHolder<SpeechTemplate>>()
        loadSpeechTemplates(User.getInstance().id, null, list)
        sceneItem = SectionHolder.create(
                "场景选择", "scene",
                list, FilterItemType.ITEM_TYPE_LIST, SelectionOptions.PRESETS.singleRequired)
    }

    /**
     * Inflated without attaching to parent, because the list view attaches the row itself.
     */
    override fun createViewHolder(parent: ViewGroup): PacketViewHolder {
        val view: View = layoutInflater.inflate(R.layout.item_layout_market, parent, false)
        return PacketViewHolder(view)
    }

    override fun onContentCreated(view: View) {
        super.onContentCreated(view)
        setEmptyMessage("电销商机会有的！")
        setOnItemClickListener(this)
        // 设置 item dismiss 监听器
        mFilterMenu.setOnMenuItemDismissListener(MenuItemDismissListener)
    }

    /**
     * A null member is ignored, and so is re-selecting the scope already in effect. Otherwise
     * exactly one of deptId or staff is set: picking department 7 sets deptId = 7 and staff =
     * null. The scenes then reload because templates depend on that scope.
     */
    override fun onMemberSelected(member: Member?) {
        if (member == null) {
            return
        }
        if (member.isDepartment && member.id != filterOptions.deptId) {
            filterOptions.deptId = member.id
            filterOptions.staff = null
            reloadScenes()
        } else if (!member.isDepartment && member.id != filterOptions.staff) {
            filterOptions.deptId = null
            filterOptions.staff = member.id
            reloadScenes()
        }
    }

    /**
     * Clears the scene filter, refetches templates into the section's existing child list, and
     * refreshes the task list at once without waiting for the templates. The callback only
     * dismisses the progress dialog.
     */
    private fun reloadScenes() {
        setTitle("获取场景")
        filterOptions.scene = null
        loadSpeechTemplates(
                filterOptions.staff, filterOptions.deptId,
                sceneItem.childItems as ArrayList<ItemHolder<SpeechTemplate>>) { ok ->
            MProgressDialog.dismissProgress()
        }
        refreshData()
    }
    /**
     * Only logs the dismissed menu position; it changes no filter state.
     */
    private object MenuItemDismissListener : FilterMenu.OnMenuItemDismissListener {
        override fun onItemDismiss(position: Int) = Logger.warn("position is : $position")
    }

    /**
     * Tab order matters: the first label pairs with firstTabView (time range) and the second with
     * secondTabView (customer types).
     */
    override val tabNames: List<String> get() = listOf("时间", "类型")

    /**
     * Parses a fixed date string with the caller's template, so the result does not depend on the
     * current time.
     */
    override fun parseDate(template: String?): Date = Utility.parseDate("2018-03-01", template)

    /**
     * Built lazily so sceneItem is already initialised. Each section's sid must match a branch in
     * onFilterItemsChanged, and the boolean marks the item checked by default.
     */
    private val mFilterData : List<Section<CheckableItem>> by lazy { listOf(
            sceneItem,
            SectionHolder.FACTORY.create("跟进状态", "follow", ArrayList<ItemHolder<SalesFollowState>>().also { items ->
                SalesFollowState.values().forEachIndexed { index, state ->
                    items.add(ItemHolder(state.description, state.value, state, index == 0))
                }
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("查阅状态", "read", ArrayList<ItemHolder<Int>>().also {
                // Empty id and data -1, which onFilterItemsChanged turns into a null readState,
                // meaning no read filter.
                it.add(ItemHolder("全部", "", -1))
                it.add(ItemHolder("未读", "0", 0, true))
                it.add(ItemHolder("已读", "1", 1))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("互动次数", "times", ArrayList<ItemHolder<Int>>().also {
                // Data -1 means no limit. The loop adds thresholds 0 to 4; for example, picking
                // the "2" item gives id "2" and data 2, so times becomes 2.
                it.add(ItemHolder("不限", "-1", -1, true))
                for (times in 0 until 5) {
                    it.add(ItemHolder("${times}次以上", times.toString(), times))
                }
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("命中标签", "hits", ArrayList<ItemHolder<Int>>().also {
                it.add(ItemHolder("不限", "-1", -1, true))
                for (tags in 0 until 5) {
                    it.add(ItemHolder("${tags}个以上", tags.toString(), tags))
                }
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("通话时长", "duration", ArrayList<ItemHolder<Int>>().also {
                it.add(ItemHolder("不限", "-1", -1, true))
                // Bucket codes are index + 1, so they run from 1 to 4; the third bucket gets code
                // 3. Together with the -1 "unlimited" item, this is why the duration branch keeps
                // only values above zero.
                for ((index, items) in arrayOf("1-30秒", "31-60秒", "61-180秒", "180秒以上").withIndex()) {
                    it.add(ItemHolder(items, (index + 1).toString(), index + 1))
                }
            }, FilterItemType.ITEM_TYPE_GRID)
    ) }

    /**
     * Returns the same lazy list on every call, so selection state inside the sections is kept.
     */
    override fun createFilterItems(context: Context) = mFilterData

    /**
     * Start and end are stored even when ok is false, but the list reloads only when ok is true.
     */
    override val firstTabView get() = inflateTimeFilterMenu { ok, start, end ->
        filterOptions.startTime = start
        filterOptions.endTime = end
        if (ok) {
            refreshData()
        }
    }

    /**
     * Clears datas before the request, so the section is empty while the request is pending and
     * stays empty if the request fails (the callback then gets false). On success, the first entry
     * is a pre-checked "all" item with null data, followed by one item per template keyed by its
     * id as a string.
     */
    private fun loadSpeechTemplates(
            staff: Long?, department: Long?,
            datas: ArrayList<ItemHolder<SpeechTemplate>>,
            call: ((Boolean)-> Unit)? = null) {
        datas.clear()
        CrmApi.getInstance().getSpeechTemplates(staff, department, object : ResponseCallback<List<SpeechTemplate>> {
            override fun onSuccess(result: List<SpeechTemplate>?) {
                datas.add(ItemHolder("全部", "-1", null, true))
                result?.forEach {
                    datas.add(ItemHolder(it.name, it.id.toString(), it, false))
                }
                // 选中"全部"
                selectedItems?.let { items ->
                    items.firstOrNull { it.sid == "scene" }?.let { section ->
                        val needles = section.childItems as? ArrayList<Any>
                        needles?.clear()
                        needles?.add(ItemHolder("全部", "-1", null, true))
                    }
                }
                Logger.debug(selectedItems)
                call?.invoke(true)
            }

            override fun onError(errorCode: Int, message: String) {
                call?.invoke(false)
            }
        })
    }

    override fun onValueChanged(position: Int, item: ITaskCalledDisplayable) {
        // Passes the row position, page size and the live filter options so the next screen can
        // page through the same query. This requires the fragment to be attached, because
        // activity!! throws otherwise.
        RobotPlaybackActivity.startWithItem(activity!!, item, position, pageSize, filterOptions)
    }

    override fun requestData(page: Int, callback: ResponseCallback<PagedList<ITaskCalledDisplayable>>) {
        // Every page request uses the shared filterOptions, so a filter change affects later
        // load-more pages too.
        CrmApi.getInstance().listCalledTasks(page, filterOptions, callback)
    }

    override fun onLoadFinished(isLoadingMore: Boolean) {
        // Runs only after the first page, not after a load-more.
        if (!isLoadingMore) {
            // 瞬移到首位
            recyclerView?.scrollTo(0, 0)
        }
    }

    /**
     * Each section is single-choice, so its first child is taken as the selection. Sections
     * missing from selections leave their fields unchanged. history and read are collected in the
     * loop so the combined rule below can run after every section has been applied.
     */
    override fun onFilterItemsChanged(selections: List<Section<CheckableItem>>) {
        Logger.debug("selection is : $selections")
        var history : SalesFollowState? = null
        var read : Int? = null
        for (selection in selections) {
            selection as SectionHolder<*>
            when (selection.sid){
                "scene"     -> {
                    // 场景
                    filterOptions.scene = if (selection.childItems.isNotEmpty()) {
                        ((selection.childItems[0] as ItemHolder<*>).data as? SpeechTemplate)?.id
                    } else {
                        // The "all" scene item carries null data, so the cast gives null and the
                        // scene filter is cleared; a template gives its id.
                        null
                    }
                }
                "follow"    -> {
                    // 线索状态筛选
                    if (selection.childItems.isNotEmpty()) {
                        val id = (selection.childItems[0] as ItemHolder<*>).id
                        // An empty item id clears status. history records the chosen state for the
                        // rule after the loop.
                        filterOptions.status = if (id.isEmpty()) null else id
                        history = (selection.childItems[0] as ItemHolder<*>).data as SalesFollowState
                    } else {
                        filterOptions.status = null
                    }
                }
                "read"      -> {
                    // 阅读状态筛选
                    if (selection.childItems.isNotEmpty()) {
                        val readState = (selection.childItems[0] as ItemHolder<Int>).data as? Int
                        // Data -1 ("all") becomes null, while 0 (unread) and 1 (read) pass
                        // through. read keeps the raw value, so -1 stays -1 there.
                        filterOptions.readState = if (readState != null && readState >= 0) {
                            readState
                        } else {
                            null
                        }
                        read = (selection.childItems[0] as ItemHolder<*>).data as Int
                    } else {
                        filterOptions.readState = null
                    }
                }
                "times"     -> {
                    // 互动次数
                    filterOptions.times = if (selection.childItems.isNotEmpty()) {
                        val times = (selection.childItems[0] as ItemHolder<Int>).data as? Int
                        // The -1 "unlimited" item maps to null; thresholds 0 to 4 are kept,
                        // including 0.
                        if (times != null && times >= 0) {
                            times
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                "hits"      -> {
                    // 命中标签个数
                    filterOptions.tagCount = if (selection.childItems.isNotEmpty()) {
                        val hits = (selection.childItems[0] as ItemHolder<Int>).data as? Int
                        // Same mapping as times: -1 becomes null, 0 to 4 pass through.
                        if (hits != null && hits >= 0) {
                            hits
                        } else {
                            null
                        }
                    } else {
                        null
                    }
                }
                "duration"  -> {
                    // 通话时长筛选
                    filterOptions.duration = if (selection.childItems.isNotEmpty()) {
                        val duration = (selection.childItems[0] as ItemHolder<Int>).data as? Int
                        // Only codes 1 to 4 are kept and -1 becomes null, while an empty selection
                        // writes 0 here instead of null.
                        if (duration != null && duration > 0) {
                            duration
                        } else {
                            null
                        }
                    } else {
                        0
                    }
                }
            }
        }
        // 选了【未读】且跟进状态为 FollowUp 时，取消查阅状态筛选，查阅状态重置为【全部】
        if (read == 0 && history == SalesFollowState.FollowUp) {
            filterOptions.readState = null
            // The read section is looked up by sid. Its child list is refilled in place, so the
            // menu shows "all" as selected, in line with the cleared readState.
            val readSection = selections.firstOrNull { (it as SectionHolder<*>).sid == "read" } as SectionHolder<*>?
            (readSection?.childItems as? ArrayList<Any>)?.let {
                it.clear()
                it.add(ItemHolder("全部", "", -1))
            }
        }
        Logger.info("options: $filterOptions")
        // A single reload is issued after all sections have been applied, not one per section.
        refreshData()
    }

    @Suppress("UNCHECKED_CAST")
    override val secondTabView: View get() {
        // A new ListView is built on every access of this property.
        val listView = ListView(activity!!)
        listView.dividerHeight = resources.getDimensionPixelOffset(R.dimen.item_divider_height)
        listView.divider = ContextCompat.getDrawable(context!!, R.drawable.list_divider_line)
        // Inserts an "all" entry at the front of the given list and binds it. A click marks the
        // row, closes the menu, and clears limit when the row's id is negative; otherwise the
        // row's id becomes the limit.
        val setupTypes: (ArrayList<IntentCustomerType>) -> Unit = {
            it.add(0, IntentCustomerType.defaultInstance.apply { name = "全部" })
            val adapter = FilterAdapter(context!!, it as List<Any>)
            listView.adapter = adapter
            listView.setOnItemClickListener { _, _, position, _ ->
                adapter.selectPosition(position)
                mFilterMenu.close()
                if (it[position].id < 0) {
                    filterOptions.limit = null
                } else {
                    filterOptions.limit = it[position].id
                }
                refreshData()
            }
        }
        val types = TeleStorage.instance.getCustomerTypes()
        // With nothing stored, the types are fetched asynchronously. The list view is returned
        // empty and gets its adapter only if a non-empty result arrives.
        if (types.isNullOrEmpty()) {
            ShareHelper(context!!).loadIntentTypes { customerTypes ->
                val allCustomerType = customerTypes
                if (allCustomerType?.isNotEmpty() == true) {
                    setupTypes(ArrayList(allCustomerType))
                }
            }
        } else {
            setupTypes(types)
        }
        return listView
    }

    /**
     * Inner class so binding can read mIntentType, resources and the fragment's context.
     */
    inner class PacketViewHolder(view: View)
        : ReloadViewHolder<ITaskCalledDisplayable>(view) {

        private val nameView = view.findViewById<View>(R.id.item_cat_call_customer_name) as TextView
        private val sourceView = view.findViewById<View>(R.id.item_cat_call_customer_source) as TextView
        private val interactView = view.findViewById<View>(R.id.item_cat_call_customer_interact) as TextView
        private val durationView = view.findViewById<View>(R.id.item_cat_call_customer_duration) as TextView
        private val typeView = view.findViewById<View>(R.id.item_cat_call_customer_type) as TextView
        private val callTimeView = view.findViewById<View>(R.id.item_cat_call_customer_calltime) as TextView
        private val callButton = view.findViewById<View>(R.id.item_cat_call_customer_call) as SuperTextView
        private val readStateView = view.findViewById<View>(R.id.item_layout_market_iv_read_state) as AppCompatImageView

        @SuppressLint("SetTextI18n")
        override fun bind(data: ITaskCalledDisplayable, position: Int) {
            // Rows must be SaleTaskCallDetail; any other ITaskCalledDisplayable fails this cast.
            val detail = data as SaleTaskCallDetail
            nameView.text = if (TextUtils.isEmpty(detail.entName)) "未知" else detail.entName
            val task: SaleTaskCallDetail.TaskInfo = detail.task
            sourceView.text = Html.fromHtml("任务名称：<font color='#333333'>" + task.taskName + "</font>")
            interactView.text = Html.fromHtml("互动次数：<font color='#333333'>" + detail.times + "</font>")
            // The category string is parsed as an integer and matched against type ids; for
            // example, "3" shows the name of the type whose id is 3. The view is hidden first and
            // made visible only on a match, so a recycled row never keeps an old type.
            if (!TextUtils.isEmpty(detail.category)) {
                typeView.visibility = View.GONE
                for (i in mIntentType.indices) {
                    if (mIntentType[i].id == Integer.parseInt(detail.category)) {
                        typeView.text = Html.fromHtml("客户类型：<font color='#333333'>" + mIntentType[i].name + "</font>")
                        typeView.visibility = View.VISIBLE
                        break
                    }
                }
            } else {
                typeView.visibility = View.GONE
            }
            callTimeView.text = Html.fromHtml("拨打时间：<font color='#333333'>" + DurationFormatter.formatIsoTime(detail.addTime) + "</font>")
            durationView.text = Html.fromHtml("通话时长：<font color='" + resources.getString(R.string.html_highlight_color) + "'>" + DurationFormatter.format(detail.duration) + "</font>")
            // Status 0 is shown as not followed up in red; any other value is shown as followed up
            // in the primary colour.
            if (detail.status == 0) {
                callButton.text = "未跟进"
                val redColor = ActivityCompat.getColor(context!!, R.color.colorRedFE)
                callButton.setTextColor(redColor)
                callButton.setStrokeColor(redColor)
            } else {
                callButton.text = "已跟进"
                val greenColor = ActivityCompat.getColor(context!!, R.color.colorPrimary)
                callButton.setTextColor(greenColor)
                callButton.setStrokeColor(greenColor)
            }
            readStateView.setImageResource(
                    if (detail.isReadState) R.drawable.ic_read_state else R.drawable.ic_unread_state
            )
        }
    }

    /**
     * Adds nothing beyond the superclass teardown.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {

        /**
         * Takes no arguments, because all defaults come from property initialisers and the init
         * block.
         */
        fun newInstance() = TelemarketingFragment()

    }
}
