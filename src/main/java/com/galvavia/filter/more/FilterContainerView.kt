/*
 * Builds a filter panel: it inflates a layout with a list of sections and reset, confirm and back
 * buttons, and shows the sections through a MainFilterAdapter. Tapping a title row opens a
 * full-size popup holding an ExtendChildFilterView for that section's child items. popupWindow and
 * childFilterView are the shared state that tracks this popup. setData must come before
 * setSelectedData, because the latter only marks checks on items already in the adapter. Confirm
 * hands the checked items of every section to filterResultCallback and then calls closeCallback,
 * while back only calls closeCallback.
 */
package com.galvavia.filter.more

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.galvavia.autotel.R
import com.galvavia.autotel.base.trackClick
import com.galvavia.common.decoration.PaddingDividerItemDecoration
import com.galvavia.filter.more.adapter.MainFilterAdapter
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.Section
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils

class FilterContainerView : RelativeLayout {
    constructor(context: Context) : super(context)


    /**
     * Created in setupAdapter, which init calls, so it is set before any public method can run.
     */
    private lateinit var mAdapter: MainFilterAdapter<Section<CheckableItem>>
    /**
     * Non-null only while a child popup is open; onSectionClick uses this to decide between
     * closing and opening.
     */
    private var popupWindow: PopupWindow? = null

    private var childFilterView: ExtendChildFilterView<CheckableItem>? = null
    private var filterResultCallback: ((List<Section<CheckableItem>>) -> Unit)? = null
    private var closeCallback: (() -> Unit)? = null

    private val recyclerView: RecyclerView
    private val backButton: ImageView
    private val resetButton: Button
    private val selectFrameLayout: LinearLayoutCompat
    private val okButton: Button

    init {
        View.inflate(context, R.layout.include_right_filter_layout, this)

        recyclerView = findViewById(R.id.filter_recycler)
        backButton = findViewById(R.id.select_brand_back_im)
        resetButton = findViewById(R.id.fram_reset_but)
        selectFrameLayout = findViewById(R.id.select_frame_lay)
        okButton = findViewById(R.id.fram_ok_but)

        // One listener serves all four views; the select frame layout has no branch in the when,
        // so a click on it is only tracked.
        val clickListener = OnClickListener { v ->
            v.trackClick()
            when (v.id) {
                R.id.fram_reset_but // -->重置
                -> setSelectedData(emptyList())
                R.id.fram_ok_but // -->确定
                -> {
                    filterResultCallback?.invoke(getSelectedItems())
                    closeCallback?.invoke()
                }
                R.id.select_brand_back_im // -->返回,响应的效果和关闭一致
                -> closeCallback?.invoke()
            }
        }
        resetButton.setOnClickListener(clickListener)
        okButton.setOnClickListener(clickListener)
        backButton.setOnClickListener(clickListener)
        selectFrameLayout.setOnClickListener(clickListener)


        recyclerView.layoutManager = LinearLayoutManager(context)
        val decoration = PaddingDividerItemDecoration(context, 0f, 0f)
        decoration.setDividerColor(Color.parseColor("#eeeeee"))
        recyclerView.addItemDecoration(decoration)

        setupAdapter()
    }

    private fun setupAdapter() {
        mAdapter =
            MainFilterAdapter<Section<CheckableItem>>(context)
        recyclerView.adapter = mAdapter
        // The callback fires only for title rows; after onSectionClick it attaches a result
        // callback to the current childFilterView, which closes the popup once the child view
        // reports a selection.
        mAdapter.setItemClickCallback { sectionItem, _ ->
            onSectionClick(sectionItem)
            //  --> 设置子筛选视图的结果回调
            childFilterView?.setOnResultCallback { isSelect, sectionID ->
                if (isSelect) {
                    dismissPopup()
                }
            }
        }
    }

    fun setData(list: List<Section<CheckableItem>>) {
        mAdapter.setItems(list)
    }

    /**
     * For each section, an item is checked only if selectedData has a section with the same sid
     * holding an item with the same id. If no other item in the section ends up checked, the
     * initially checked item is checked again. Example: items A (initially checked), B and C with
     * a matching section holding B give A off, B on, C off; an empty list gives only A on.
     */
    fun setSelectedData(selectedData: List<Section<CheckableItem>>) {
        val selectedSections = mAdapter.getItemList()
        for (section in selectedSections) {
            var initiallyCheckedItem: CheckableItem? = null
            var hasCheckedItem = false
            for (item in section.childItems) {
                val itemChecked = selectedData.find {
                    it.sid == section.sid
                }?.childItems?.find {
                    it.id == item.id
                } != null
                item.isChecked = itemChecked

                // When several items are initially checked, only the last one is remembered; an
                // initially checked match never counts toward hasCheckedItem, though it stays
                // checked itself.
                if (item.isInitiallyChecked) {
                    initiallyCheckedItem = item
                } else if (itemChecked) {
                    hasCheckedItem = true
                }
            }
            if (!hasCheckedItem) {
                initiallyCheckedItem?.isChecked = true
            }
        }
        Logger.e(mAdapter.getItemList())
        // The items were changed in place through getItemList, so the adapter must be told to
        // redraw; the refresh is posted and runs after this call returns.
        this.post { mAdapter.notifyDataSetChanged() }
    }

    fun getSelectedItems(): List<Section<CheckableItem>> {
        return mAdapter.getSelectedSections()
    }

    /**
     * Clearing the field after dismiss lets the next section tap open a new popup; it also runs
     * from the dismiss listener, so closing the popup by other means resets the state too.
     */
    private fun dismissPopup() {
        popupWindow?.dismiss()
        popupWindow = null
    }

    /**
     * A tap while a popup is open only closes it, so a second tap is needed to open another
     * section.
     */
    private fun onSectionClick(data: Section<CheckableItem>) {
        if (popupWindow != null) {
            dismissPopup()
            return
        }
        showChildFilter(data)
    }

    /**
     * A new child view is built on every call, taking the section's maximum and minimum selection
     * counts.
     */
    private fun showChildFilter(data: Section<CheckableItem>) {
        childFilterView = ExtendChildFilterView<CheckableItem>(
            context,
            data.options.maxSelection,
            data.options.minSelection
        )
        childFilterView!!.setSectionName(data.name)
        childFilterView!!.setData(data.childItems)
        // Reached from onSectionClick only when popupWindow is null, so a new window is made each
        // time.
        if (popupWindow == null) {
            popupWindow =
                PopupWindow(
                    childFilterView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
        }
        popupWindow!!.let { pop ->
            pop.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))
            pop.animationStyle = R.style.popupWindowAnimRight
            // Focusable lets the popup take key and touch input, including the back key, which
            // dismisses it.
            pop.isFocusable = true
            pop.showAtLocation(this, Gravity.TOP, 100, DateFormatUtils.getTopOffset(context))
            pop.setOnDismissListener { dismissPopup() }
        }
    }


    fun setFilterResultCallback(filterResultCallback: ((List<Section<CheckableItem>>) -> Unit)?) {
        this.filterResultCallback = filterResultCallback
    }

    fun setOnCloseCallback(closeCallback: (() -> Unit)?) {
        this.closeCallback = closeCallback
    }
}
