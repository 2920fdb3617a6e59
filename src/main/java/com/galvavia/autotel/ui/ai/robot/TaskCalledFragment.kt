/*
 * Shows a paged list of called records for one task and lets the user narrow it through three
 * filter sources: the customer type tab, the sort tab and a "more" panel of five single-choice
 * sections. Every filter handler writes into the one shared filterOptions object and then calls
 * refreshData. requestData sends the current options with the page number to listCalledTasks, so
 * each fetch uses the latest filter state. onCreate seeds task and scene from the arguments that
 * newInstance stores. Tapping a row passes those same options to the playback screen.
 */
package com.galvavia.autotel.ui.ai.robot

import android.content.Context
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import com.coorchice.library.SuperTextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.autotel.pub.createListView
import com.galvavia.autotel.ui.home.market.FilterMenuFragment
import com.galvavia.autotel.ui.home.market.RobotPlaybackActivity
import com.galvavia.capsule.MarketFilterOptions
import com.galvavia.common.TeleStorage
import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.filter.FilterAdapter
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.FilterItemType
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.Section
import com.galvavia.filter.more.item.SectionHolder
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.manager.Member
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.CallDuration
import com.galvavia.model.salescat.CallDuration.*
import com.galvavia.model.salescat.CallSalesFlag
import com.galvavia.model.salescat.CallSalesFlag.*
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.InteractionState
import com.galvavia.model.salescat.InteractionState.*
import com.galvavia.model.salescat.SaleSort.*
import com.galvavia.model.salescat.SalesFollowState
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.ContactState.*
import com.galvavia.support.TimeUtils
import com.galvavia.widget.NumberAnimTextView
import com.zzwx.log.Logger
import java.util.Date

class TaskCalledFragment : FilterMenuFragment<ITaskCalledDisplayable, ReloadViewHolder<ITaskCalledDisplayable>>() {

    /**
     * Single mutable filter state shared by onCreate, every filter handler, requestData and the
     * row click handler, so a change made anywhere affects the next fetch and the playback screen.
     */
    private val filterOptions: MarketFilterOptions = MarketFilterOptions()

    /**
     * Lazy, so it is read from storage once, on the first row bind. If storage returns null at
     * that moment, rows keep showing the fallback label, because the lazy value is never
     * recomputed.
     */
    private val mCustomerType: ArrayList<IntentCustomerType>? by lazy {
        TeleStorage.instance.getCustomerTypes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filterOptions.apply {
            // The "taskId" and "speechId" keys must match the ones newInstance writes. With no
            // arguments at all, both task and scene stay null.
            task = arguments?.getString("taskId")
            scene = arguments?.getInt("speechId")
            // Clears the sort so no ordering is sent until the user picks one in the second tab.
            sort = null
        }
    }

    /**
     * Built once, so createFilterItems returns the same section objects on every call. The sid
     * strings given to the sections ("call", "times", "duration", "hits", "follow") must match the
     * branches in onFilterItemsChanged, or that section's choice is ignored.
     */
    private val mFilterData: List<Section<CheckableItem>> by lazy {
        val f1 = arrayOf(
            ContactStateAll,
            ContactStateAnswered,
            ContactStateSchedule,
            ContactStateBusy,
            ContactStateMissed,
            ContactStateReject,
            ContactStateRefused,
            ContactStateInfoError,
            ContactStateNumberWrong,
            ContactStateSuspending
        )
        // Contact state items pass no fourth argument. The other sections pass true only for their
        // default entry.
        val i1 = f1.map { ItemHolder(it.value, it.code, it) }

        val f2 = arrayOf(
            InteractionDefault,
            InteractionZero,
            InteractionOne,
            InteractionTwo,
            InteractionThree,
            InteractionFour
        )
        val i2 = f2.map { ItemHolder(it.label, it.value, it, it == InteractionDefault) }

        val f3 = arrayOf(
            DurationDefault,
            Duration30,
            Duration60,
            Duration180,
            Duration181
        )
        val i3 = f3.map { ItemHolder(it.label, it.value, it, it == DurationDefault) }

        val f4 = arrayOf(
            FlagDefault,
            FlagZero,
            FlagOne,
            FlagTwo,
            FlagThree,
            FlagFour
        )
        val i4 = f4.map { ItemHolder(it.label, it.value, it, it == FlagDefault) }

        val f5 = SalesFollowState.values()
        // Follow states use declaration order, and only the first enum entry gets the true flag.
        val i5 = f5.mapIndexed { index, it -> ItemHolder(it.description, it.value, it, index == 0) }

        val s1 = SectionHolder.FACTORY.create<CheckableItem>("通话状态", "call", i1, FilterItemType.ITEM_TYPE_GRID)

        val s2 = SectionHolder.FACTORY.create<CheckableItem>("互动次数", "times", i2, FilterItemType.ITEM_TYPE_GRID)

        val s3 = SectionHolder.FACTORY.create<CheckableItem>("通话时长", "duration", i3, FilterItemType.ITEM_TYPE_GRID)

        val s4 = SectionHolder.FACTORY.create<CheckableItem>("命中标签", "hits", i4, FilterItemType.ITEM_TYPE_GRID)

        val s5 = SectionHolder.FACTORY.create<CheckableItem>("跟进状态", "follow", i5, FilterItemType.ITEM_TYPE_GRID)
        listOf(s1, s2, s3, s4, s5)
    }

    override fun createFilterItems(context: Context): List<Section<CheckableItem>> = mFilterData

    /**
     * Each section is treated as single choice: only its first child item is read. A default entry
     * maps to null, meaning no filter. Example: picking InteractionDefault under "times" sets
     * times to null, while picking InteractionTwo sets it to that item's value as an Int.
     */
    override fun onFilterItemsChanged(items: List<Section<CheckableItem>>) {
        Logger.d("select more filter is : $items")
        var parent: SectionHolder<*>
        for (i in items) {
            parent = i as SectionHolder
            when (parent.sid) {
                "call" -> {
                    filterOptions.state = if (parent.childItems.isNotEmpty()) {
                        val c = parent.childItems.first() as ItemHolder<*>
                        (c.data as? ContactState)?.run {
                            // An empty contact state code clears the state filter, so that entry
                            // means no restriction.
                            if (TextUtils.isEmpty(code)) null else code
                        }
                    } else {
                        null
                    }
                }
                "times" -> {
                    filterOptions.times = if (parent.childItems.isNotEmpty()) {
                        val c = parent.childItems.first() as ItemHolder<*>
                        (c.data as? InteractionState).run {
                            // value goes through toInt, so it must be a numeric string. Otherwise
                            // toInt throws NumberFormatException.
                            if (this == null || this == InteractionDefault) null else this.value.toInt()
                        }
                    } else {
                        null
                    }
                }
                "duration" -> {
                    filterOptions.duration = if (parent.childItems.isNotEmpty()) {
                        val c = parent.childItems.first() as ItemHolder<*>
                        (c.data as? CallDuration).run {
                            if (this == null || this == DurationDefault) null else this.value.toInt()
                        }
                    } else {
                        // Unlike the other sections, an empty duration section stores 0 rather
                        // than null.
                        0
                    }
                }
                "hits" -> {
                    filterOptions.tagCount = if (parent.childItems.isNotEmpty()) {
                        val c = parent.childItems.first() as ItemHolder<*>
                        (c.data as? CallSalesFlag).run {
                            if (this == null || this == CallSalesFlag.FlagDefault) null else this.value.toInt()
                        }
                    } else {
                        null
                    }
                }
                "follow" -> {
                    filterOptions.status = if (parent.childItems.isNotEmpty()) {
                        val c = parent.childItems.first() as ItemHolder<*>
                        (c.data as? SalesFollowState).run {
                            // An empty or missing follow value clears the status filter.
                            if (TextUtils.isEmpty(this?.value)) null else this?.value
                        }
                    } else {
                        null
                    }
                }
            }
        }
        // Refreshes once, after every section has been applied, rather than once per section.
        refreshData()
    }

    /**
     * Each access builds a new ListView. The "全部" entry is inserted at index 0, so list positions
     * line up with adapter positions when a click is handled.
     */
    override val firstTabView: View
        get() {
            val listView = ListView(activity!!).apply {
                dividerHeight = this@TaskCalledFragment.resources.getDimensionPixelOffset(R.dimen.item_divider_height)
                divider = ContextCompat.getDrawable(this@TaskCalledFragment.context!!, R.drawable.list_divider_line)
            }

            fun ArrayList<IntentCustomerType>.withTypes() {
                val defaultItem1 = IntentCustomerType.defaultInstance.apply {
                    name = "全部"
                }
                add(0, defaultItem1)
                val adapter = FilterAdapter<IntentCustomerType>(context!!, this)
                listView.adapter = adapter
                listView.setOnItemClickListener { parent, view, position, id ->
                    adapter.selectPosition(position)
                    mFilterMenu.close() // 关闭菜单
                    val customer = this[position]
                    // An id below zero clears the customer type limit, and any other id filters by
                    // that type. The inserted "全部" entry is meant to take the first path.
                    if (customer.id < 0) {
                        filterOptions.limit = null
                    } else {
                        filterOptions.limit = customer.id
                    }
                    refreshData()
                }
            }

            val customerTypes = TeleStorage.instance.getCustomerTypes()
            if (customerTypes.isNullOrEmpty()) {
                // When storage has no types, they are loaded asynchronously and the adapter is
                // attached only in the callback. If that load returns nothing, the list is left
                // with no adapter.
                ShareHelper(context!!).loadIntentTypes {
                    if (it.isNullOrEmpty()) return@loadIntentTypes
                    // Copies the result into an ArrayList because withTypes is an extension on
                    // ArrayList and adds an element to it.
                    ArrayList(it).withTypes()
                }
            } else {
                customerTypes.withTypes()
            }
            return listView
        }

    /**
     * Choosing a sort option closes the menu, stores its sort value and refreshes. CallDefault
     * supplies whatever sort value it defines.
     */
    override val secondTabView: View
        get() = createListView(listOf(
            CallDefault,
            CallTimeAsce,
            CallTimeDesc,
            CallDurationAsce,
            CallDurationDesc,
            InteractionAsce,
            InteractionDesc
        ), activity!!) {
            mFilterMenu.close()
            filterOptions.sort = it.getSortValue()
            refreshData()
        }

    /**
     * The order of these names matches firstTabView and then secondTabView.
     */
    override val tabNames: List<String> get() = listOf("客户类型", "排序")

    /**
     * Ignores template and always returns the current time.
     */
    override fun parseDate(template: String?): Date = Date()

    override fun createViewHolder(parent: ViewGroup): ReloadViewHolder<ITaskCalledDisplayable> {
        return newViewHolder(parent)
    }

    protected fun newViewHolder(parent: ViewGroup): TaskCalledViewHolder {
        return TaskCalledViewHolder(parent)
    }

    /**
     * An inner class so that bind can reach activity, mCustomerType, pageSize and filterOptions
     * from the fragment.
     */
    inner class TaskCalledViewHolder(parent: ViewGroup) :
        ReloadViewHolder<ITaskCalledDisplayable>(
            layoutInflater.inflate(R.layout.item_task_called, parent, false)
        ) {
        private val iNameView: TextView = itemView.findViewById<TextView>(R.id.robot_task_called_name)
        private val iTaskNameView: TextView = itemView.findViewById<TextView>(R.id.item_robot_task_called_name)
        private val interactionView: NumberAnimTextView = itemView.findViewById<NumberAnimTextView>(R.id.item_robot_task_called_interaction)
        private val iDurationView: TextView = itemView.findViewById<TextView>(R.id.item_robot_task_called_duration)
        private val iTypeView: TextView = itemView.findViewById<TextView>(R.id.item_robot_task_called_type)
        private val iCalledTime: TextView = itemView.findViewById<TextView>(R.id.item_robot_task_called_time)
        private val iStateView: SuperTextView = itemView.findViewById<SuperTextView>(R.id.item_robot_task_called_state)

        override fun bind(data: ITaskCalledDisplayable, position: Int) {
            iNameView.text = data.name
            iTaskNameView.text = data.number
            interactionView.setDuration(1000)
            // The animated number view shows callStatus as a string.
            interactionView.setNumberString("${data.callStatus}")
            iDurationView.text = TimeUtils.formatDuration(data.duration)
            // Finds the customer type whose id equals the record's retryCount. When there is no
            // match, or the types were never loaded, the row shows "未分类".
            val typeName = mCustomerType?.firstOrNull { it.id == data.retryCount }?.name
            this@TaskCalledViewHolder.iTypeView.text = typeName ?: "未分类"
            iCalledTime.text = TimeUtils.formatRelativeTime(data.startTime)
            val state = data.state
            iStateView.text = state.value

            val fg: Int
            (activity!!).apply {
                // Groups contact states into five colours: answered uses the primary colour,
                // error-like states red, scheduled or busy green, rejected or missed yellow, and
                // anything else gray.
                fg = when (state) {
                    ContactStateAnswered -> {
                        ContextCompat.getColor(this, R.color.colorPrimary)
                    }

                    ContactStateInfoError,
                    ContactStateNumberWrong,
                    ContactStateSuspending,
                    ContactStateRefused -> {
                        ContextCompat.getColor(this, R.color.colorRedFE)
                    }

                    ContactStateSchedule,
                    ContactStateBusy -> {
                        ContextCompat.getColor(this, R.color.colorConfirmGreen)
                    }

                    ContactStateReject,
                    ContactStateMissed -> {
                        ContextCompat.getColor(this, R.color.colorWarningYellow)
                    }

                    else -> {
                        ContextCompat.getColor(this, R.color.colorGray99)
                    }
                }
            }
            // Stroke and text share one colour, so the state badge reads as a single outlined tag.
            iStateView.setStrokeColor(fg)
            iStateView.setTextColor(fg)
            itemView.setOnClickListener {
                activity!!.let {
                    // Passes the row, its position, the page size and the live filterOptions, so
                    // the playback screen gets the same filter state the list used.
                    RobotPlaybackActivity.startWithItem(
                        it,
                        data,
                        position,
                        pageSize,
                        filterOptions
                    )
                }
            }
        }
    }

    /**
     * Every page request reads the shared options at call time, so pages fetched after a filter
     * change reflect that change.
     */
    override fun requestData(page: Int, callback: ResponseCallback<PagedList<ITaskCalledDisplayable>>) {
        CrmApi.getInstance().listCalledTasks(page, filterOptions, callback)
    }

    companion object {
        /**
         * Stores the keys that onCreate reads back into filterOptions.
         */
        fun newInstance(taskId: String, speechId: Int): TaskCalledFragment {
            return TaskCalledFragment().apply {
                arguments = Bundle().apply {
                    putString("taskId", taskId)
                    putInt("speechId", speechId)
                }
            }
        }
    }

    /**
     * Intentionally empty: selecting a member has no effect on this list.
     */
    override fun onMemberSelected(member: Member?) {

    }
}
