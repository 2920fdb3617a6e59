/*
 * Hosts a two-tab filter dropdown with an extra "more filter" tab that opens a separate filter
 * panel, above a list from RecyclerFragment. Subclasses supply the tab views, tab names, filter
 * sections and date lower bound, and they react to applied filters. The panel is built once by
 * obtainFilterMenuView. Its result callback stores the selection in selectedItems, which the extra
 * tab pushes back into the panel on each tap. The dropdown in mFilterMenu is closed by back
 * presses, outside touches, the extra tab and the date picker's confirm button.
 * inflateTimeFilterMenu builds a start/end date picker whose state lives in locals captured by its
 * listeners.
 */
package com.galvavia.autotel.ui.home.market

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatTextView
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.RecyclerFragment
import com.galvavia.autotel.base.ReloadViewHolder
import com.galvavia.autotel.support.bindView
import com.galvavia.filter.FilterMenu
import com.galvavia.filter.more.FilterContainerView
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.Section
import com.galvavia.http.json.BaseItem
import com.galvavia.model.manager.Member
import com.galvavia.picker.widget.date.DateTimePickerView
import com.galvavia.support.TimeUtils
import com.galvavia.widget.StateButton
import com.zzwx.utils.DateFormatUtils
import java.util.Date

abstract class FilterMenuFragment<T : BaseItem, VH : ReloadViewHolder<in T>> : RecyclerFragment<T, VH>() {

    /**
     * Looked up by id through bindView, so it is only usable once the view from layoutId exists;
     * every open/close check in this class goes through it.
     */
    protected val mFilterMenu: FilterMenu by bindView<FilterMenu>(R.id.filter_menu)

    /**
     * Last selection reported by the panel's result callback; it stays null until the user first
     * applies filters, so the extra tab pushes nothing back before that.
     */
    protected var selectedItems: List<Section<CheckableItem>>? = null
    /**
     * Stays null until obtainFilterMenuView first runs; the extra tab's click uses a safe call, so
     * taps before then skip the push-back.
     */
    private var filterMenuView: FilterContainerView? = null

    /**
     * Written only through setActionCallback; onStart fires when the panel's close callback runs,
     * and onFinish fires after the extra tab is tapped.
     */
    protected var listener: ActionCallback? = null
        private set

    fun setActionCallback(listener: ActionCallback) {
        this.listener = listener
    }

    /**
     * A null result is replaced by an empty list when the panel is built.
     */
    protected abstract fun createFilterItems(context: Context): List<Section<CheckableItem>>?

    protected abstract fun onFilterItemsChanged(items: List<Section<CheckableItem>>)

    abstract fun onMemberSelected(member: Member?)

    override val layoutId: Int get() {
        return R.layout.fragment_filter_menu
    }

    /**
     * Creates the panel on the first call only; every later call returns the same instance, so its
     * selection state persists.
     */
    fun obtainFilterMenuView(context: Context): View {
        if (filterMenuView == null) {
            filterMenuView = createFilterMenu(context)
        }
        return filterMenuView!!
    }

    /**
     * Returns true only for an ACTION_DOWN outside the open menu's bounds, after closing it. A
     * null event has a null action, so it returns false, and moves and ups are never consumed.
     */
    fun handleTouchOutside(event: MotionEvent?): Boolean {
        if (event?.action == MotionEvent.ACTION_DOWN
            && mFilterMenu.isOpen()
            && !TimeUtils.isTouchInsideView(mFilterMenu, event)
        ) {
            mFilterMenu.close()
            return true
        }
        return false
    }

    /**
     * Closing an open menu counts as handling back; when the menu is closed, false lets back
     * proceed normally.
     */
    override fun shouldHandleBack(): Boolean {
        if (mFilterMenu.isOpen()) {
            mFilterMenu.close()
            return true
        }
        return false
    }

    override fun onContentCreated(fragmentContentView: View) {
        super.onContentCreated(fragmentContentView)
        val tabNames = tabNames
        val tabViews = listOf(firstTabView, secondTabView)
        mFilterMenu.setMenus(tabNames, tabViews)
        val moreFilter: TextView =
            layoutInflater.inflate(R.layout.tab_text, null) as TextView
        // Zero width with weight 1 lets this tab share the row width by weight with the other
        // tabs.
        val moreFilterParam = LinearLayout.LayoutParams(
            0,
            ViewGroup.LayoutParams.WRAP_CONTENT,
            1f
        )
        moreFilterParam.gravity = Gravity.CENTER
        moreFilter.layoutParams = moreFilterParam
        moreFilter.text = getString(R.string.more_filter)
        // Index tabViews.size, which is 2 here, places the tab after the two dropdown tabs.
        mFilterMenu.addTab(moreFilter, tabViews.size)
        // Closes any open dropdown and restores the last applied selection into the panel when
        // both exist, then notifies the listener.
        moreFilter.setOnClickListener { v ->
            mFilterMenu.close()
            val items = selectedItems
            if (items != null) {
                filterMenuView?.setSelectedData(items)
            }
            listener?.onFinish()
        }
    }

    protected abstract val firstTabView: View
    protected abstract val secondTabView: View
    protected abstract val tabNames: List<String>

    /**
     * Open so subclasses can replace how the panel is built; the default wires the close and
     * result callbacks to the listener and subclass.
     */
    protected open fun createFilterMenu(context: Context): FilterContainerView {
        val filterView = FilterContainerView(context)
        filterView.setData(createFilterItems(context) ?: emptyList())
        filterView.setOnCloseCallback {
            listener?.onStart()
        }
        // Stores the panel's current selection before forwarding it, so the extra tab can restore
        // exactly what was last applied.
        filterView.setFilterResultCallback {
            selectedItems = filterView.getSelectedItems()
            onFilterItemsChanged(selectedItems!!)
        }
        return filterView
    }

    /**
     * Builds a start/end date picker and reports through callback(finish, begin, end) with
     * yyyy-MM-dd strings. startFormatDate and endFormatDate are null after a reset, and that null
     * marks the bound as unchosen.
     */
    protected fun inflateTimeFilterMenu(callback: ((finish: Boolean, beginTime: String?, endTime: String?) -> Unit)?): View {
        val timeView: View = layoutInflater.inflate(R.layout.layout_ai_time_picker, null)
        val startTv: AppCompatTextView = timeView.findViewById(R.id.start_date_view)
        val endTv: AppCompatTextView = timeView.findViewById(R.id.end_date_view)
        val pickerView: DateTimePickerView = timeView.findViewById(R.id.time_picker_view)
        val resetBtn: StateButton = timeView.findViewById(R.id.time_picker_reset)
        val confirmBtn: StateButton = timeView.findViewById(R.id.time_picker_confirm)
        // 0表示开始日期，1表示截止日期
        var type = 0
        // The subclass's lower bound; it limits start picks and is the start fallback when only an
        // end is picked after a reset.
        val min: Date = parseDate("yyyy-MM-dd")
        val max: Date = Date()
        // 24 * 3600 * 1000 = 86,400,000 ms, so the default start is exactly one day before now.
        val startDate: Date = Date(System.currentTimeMillis() - 24 * 3600 * 1000)
        // A separate Date object, so setTime on endDate leaves max untouched as the upper bound.
        val endDate: Date = Date(max.time)

        startTv.text = TimeUtils.formatTimestamp(startDate.getTime(), "yyyy-MM-dd")
        endTv.text = TimeUtils.formatTimestamp(endDate.getTime(), "yyyy-MM-dd")

        var startFormatDate: String? =
            TimeUtils.formatTimestamp(startDate.time, "yyyy-MM-dd")
        var endFormatDate: String? =
            TimeUtils.formatTimestamp(endDate.time, "yyyy-MM-dd")

        // Fires once at inflation with finish false, so the owner receives the default one-day
        // range before any interaction.
        callback?.invoke(
            false, startFormatDate, endFormatDate
        );

        pickerView.setDateRange(min, endDate)
            .applyDate(startDate)
            .setOnDateTimeChangedListener(object : DateTimePickerView.OnDateTimeChangedListener {
                override fun onDateTimeChanged(view: DateTimePickerView, selectedDate: Date) {
                    // type is set by tapping a label and decides which bound this pick edits.
                    if (type == 0) {
                        // The start is stored exactly as picked; a pick at or after the current
                        // end moves the end to it at the check below.
                        startDate.setTime(selectedDate.getTime())
                        startTv.text = TimeUtils.formatTimestamp(
                            selectedDate.getTime(),
                            "yyyy-MM-dd"
                        )
                        if (startDate.getTime() >= endDate.getTime()) {
                            endDate.setTime(selectedDate.getTime())
                            endTv.text = TimeUtils.formatTimestamp(
                                selectedDate.getTime(),
                                "yyyy-MM-dd"
                            )
                            endFormatDate =
                                TimeUtils.formatTimestamp(endDate.getTime(), "yyyy-MM-dd")
                        } else if (endFormatDate == null) {
                            endTv.text = TimeUtils.formatTimestamp(
                                endDate.getTime(),
                                "yyyy-MM-dd"
                            )
                            endFormatDate =
                                TimeUtils.formatTimestamp(endDate.getTime(), "yyyy-MM-dd")
                        }
                        startFormatDate =
                            TimeUtils.formatTimestamp(startDate.getTime(), "yyyy-MM-dd")
                    } else {
                        // If a reset cleared the start, it falls back to min, so confirm then
                        // reports from min to the picked end.
                        endDate.setTime(selectedDate.getTime())
                        endTv.text = TimeUtils.formatTimestamp(
                            selectedDate.getTime(),
                            "yyyy-MM-dd"
                        )
                        endFormatDate =
                            TimeUtils.formatTimestamp(endDate.getTime(), "yyyy-MM-dd")
                        if (startFormatDate == null) {
                            startDate.setTime(min.getTime())
                            startFormatDate =
                                TimeUtils.formatTimestamp(startDate.getTime(), "yyyy-MM-dd")
                        }
                    }
                }
            })
        // Enlarges and colours the tapped label and dims the other; context!! needs the fragment
        // attached.
        val foo = fun(tv: AppCompatTextView) {
            arrayOf(startTv, endTv).forEach {
                if (it == tv) {
                    it.textSize = 18f
                    it.setTextColor(ContextCompat.getColor(context!!, R.color.colorPrimary))
                } else {
                    it.textSize = 16f
                    it.setTextColor(ContextCompat.getColor(context!!, R.color.colorGray33))
                }
            }
        }
        // Besides switching mode, this re-sets startFormatDate, so after a reset just tapping the
        // start label selects the start shown.
        startTv.setOnClickListener { v ->
            type = 0
            pickerView.setDateRange(min, max)
                .applyDate(startDate)
            foo(startTv)
            startTv.text = TimeUtils.formatTimestamp(
                startDate.getTime(),
                "yyyy-MM-dd"
            )
            startFormatDate =
                TimeUtils.formatTimestamp(startDate.getTime(), "yyyy-MM-dd")
        }
        endTv.setOnClickListener { v ->
            type = 1
            // Using startDate as the lower bound keeps an end pick from falling before the chosen
            // start.
            pickerView.setDateRange(startDate, max)
                .applyDate(endDate)
            foo(endTv)
            endTv.text = TimeUtils.formatTimestamp(
                endDate.getTime(),
                "yyyy-MM-dd"
            )
            endFormatDate =
                TimeUtils.formatTimestamp(endDate.getTime(), "yyyy-MM-dd")
        }
        // Reports (true, null, null) at once, then restores the default Dates; max was captured at
        // inflation, so the end resets to that moment, not the current time.
        resetBtn.setOnClickListener {
            callback?.invoke(true, null, null)
            startFormatDate = null
            endFormatDate = null
            startTv.text = "开始日期"
            endTv.text = "截止日期"
            startDate.setTime(System.currentTimeMillis() - 24 * 3600 * 1000)
            endDate.setTime(max.time)
            // The picker jumps to the default of whichever label is active.
            pickerView.applyDate(if (type == 0) startDate else endDate)
        }
        // Closes the menu, then reports. A one-sided choice becomes a single-day range, so start
        // only gives (start, start) and end only gives (end, end), while nothing gives (null,
        // null).
        confirmBtn.setOnClickListener { v ->
            mFilterMenu.close()
            if (startFormatDate != null && endFormatDate != null) {
                if (callback != null) {
                    callback.invoke(true, startFormatDate, endFormatDate)
                }
            } else if (startFormatDate != null) {
                if (callback != null) {
                    callback.invoke(true, startFormatDate, startFormatDate)
                }
            } else if (endFormatDate != null) {
                if (callback != null) {
                    callback.invoke(true, endFormatDate, endFormatDate)
                }
            } else {
                if (callback != null) {
                    callback.invoke(true, startFormatDate, endFormatDate)
                }
            }
        }
        return timeView
    }

    /**
     * Called once per inflation with the yyyy-MM-dd pattern; the result is the picker's lower
     * bound.
     */
    protected abstract fun parseDate(pattern: String?): Date

}
