/*
 * Hosts a right-side panel of search filters: a RecyclerView whose first two rows open popup
 * pickers for a city and an industry category, followed by nine grids of choices such as carrier,
 * capital and company age. Selections live as isChecked flags on the ItemHolder objects held by
 * the lazy lists, plus the selectedCity and selectedIndustry fields that the popups update.
 * applySelectedFilters pushes an earlier selection back into those flags and redraws the list. The
 * OK button reads the flags back out through the completion callback and then calls the close
 * callback; either callback is skipped if it was never set.
 */
package com.galvavia.autotel.more

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.support.v7.widget.LinearLayoutCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import com.galvavia.autotel.R
import com.galvavia.autotel.base.trackClick
import com.galvavia.common.decoration.PaddingDividerItemDecoration
import com.galvavia.filter.more.ExtendChildFilterView
import com.galvavia.filter.more.item.CheckableItem
import com.galvavia.filter.more.item.FilterItemType
import com.galvavia.filter.more.item.ItemHolder
import com.galvavia.filter.more.item.SectionHolder
import com.galvavia.model.area.City
import com.galvavia.model.categorys.CategoryLoader
import com.galvavia.model.categorys.ParentCategory
import com.galvavia.model.type.FilterPhone
import com.galvavia.model.type.MobileCarrier
import com.galvavia.model.type.SearchFilterCapital
import com.galvavia.model.type.SearchFilterEstablishmentDate
import com.zzwx.utils.DateFormatUtils

class MoreFilterView @JvmOverloads constructor(context: Context) : RelativeLayout(context) {
    private var areaFilterView: AreaFilterView? = null
    private var areaPopWindow: PopupWindow? = null
    /**
     * Receives the city, the chosen category's data (null when none) and the checked items per
     * grid section when OK is pressed.
     */
    private var filterCompleteCallback: ((City?, ParentCategory?, List<SectionHolder<ItemHolder<String>>>) -> Unit)? = null
    /**
     * Written by applySelectedFilters and by every area popup callback, including ones that don't
     * close the popup, so OK sends whatever city was last reported.
     */
    private var selectedCity: City? = null
    private var closeCallback: (() -> Unit)? = null
    /**
     * Created on first access, which is the adapter assignment at the end of init.
     */
    private val mAdapter: MoreFilterAdapter by lazy { MoreFilterAdapter() }
    private var industryFilterView: ExtendChildFilterView<CheckableItem>? = null
    private var industryPopWindow: PopupWindow? = null
    /**
     * Holds the category row last picked in the industry popup or matched by applySelectedFilters;
     * OK passes only its data, so picking entry 0 of mIndustryData yields a null category.
     */
    private var selectedIndustry: ItemHolder<ParentCategory>? = null
    private lateinit var filterRecycler: RecyclerView
    private lateinit var backImage: ImageView
    private lateinit var resetButton: Button
    private lateinit var filterLayout: LinearLayoutCompat
    private lateinit var okButton: Button

    init {
        // Inflating into this layout must come before the findViewById calls below, which would
        // otherwise find nothing and fail the lateinit assignments.
        inflate(context, R.layout.include_right_filter_layout, this)
        filterRecycler = findViewById(R.id.filter_recycler)
        backImage = findViewById(R.id.select_brand_back_im)
        resetButton = findViewById(R.id.fram_reset_but)
        filterLayout = findViewById(R.id.select_frame_lay)
        okButton = findViewById(R.id.fram_ok_but)
        // One listener serves four views and switches on the clicked view's id; every click is
        // reported through trackClick first.
        val listener = OnClickListener { v ->
            v.trackClick()
            when (v.id) {
                // Reset returns each grid section to its default row and clears city and category,
                // but leaves the panel open; applySelectedFilters decides what ends up checked.
                R.id.fram_reset_but -> applySelectedFilters(null, null, emptyList())
                R.id.fram_ok_but -> {
                    // The grid result is rebuilt from the current isChecked flags at the moment of
                    // the click.
                    filterCompleteCallback?.invoke(selectedCity, selectedIndustry?.data, getSelectedItems())
                    // Close runs only after the result callback returns.
                    closeCallback?.invoke()
                }

                R.id.select_brand_back_im -> closeCallback?.invoke()
            }
        }
        resetButton.setOnClickListener(listener)
        okButton.setOnClickListener(listener)
        backImage.setOnClickListener(listener)
        // The filter layout's id matches no branch in the listener, so its clicks are only
        // tracked.
        filterLayout.setOnClickListener(listener)
        filterRecycler.layoutManager = LinearLayoutManager(context)
        filterRecycler.addItemDecoration(PaddingDividerItemDecoration(context, 0F, 0F).apply {
            setDividerColor(Color.parseColor("#eeeeee"))
        })
        filterRecycler.adapter = mAdapter
    }

    /**
     * Built on first use. Entry 0 is the 不限 row with null data, followed by one row per category.
     * The id lookups below skip entry 0 because its data is null.
     */
    private val mIndustryData: ArrayList<ItemHolder<ParentCategory>> by lazy {
        val industryItems = arrayListOf<ItemHolder<ParentCategory>>()
        industryItems.add(ItemHolder("不限", "0", null, true))
        // Each category becomes an unchecked row whose id is the category id; applySelectedFilters
        // matches a category by data.id, not by this row id.
        CategoryLoader.loadCategories().forEach { category ->
            industryItems.add(ItemHolder(category.name, category.id, category, false))
        }
        industryItems
    }

    /**
     * Adapter position p shows index p - 2 of this list. Each item's id is its position string
     * within the section and is what applySelectedFilters matches on, while its data is the value
     * a search would use, null for the catch-all row. The fourth argument is true on exactly one
     * row per section, the row restored when nothing else is selected.
     */
    private val mGridSections: List<SectionHolder<ItemHolder<String>>> by lazy {
        listOf(
            SectionHolder.FACTORY.create("联系方式", "contact_way", arrayListOf<ItemHolder<String>>().apply {
                add(ItemHolder("手机或固话", "0", null, true))
                add(ItemHolder("手机", "1", FilterPhone.TypePhone.ordinal.toString(), false))
                add(ItemHolder("固话", "2", FilterPhone.TypeTel.ordinal.toString(), false))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("运营商", "carrier", arrayListOf<ItemHolder<String>>().apply {
                add(ItemHolder("不限", "0", null, true))
                add(ItemHolder("移动", "1", MobileCarrier.ChinaMobile.code.toString(), false))
                add(ItemHolder("联通", "2", MobileCarrier.ChinaUnicom.code.toString(), false))
                add(ItemHolder("电信", "3", MobileCarrier.ChinaNet.code.toString(), false))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("经营状态", "operation", arrayListOf<ItemHolder<String>>().apply {
                // Unlike the other sections, the true flag sits on 在业 rather than on 不限, so a
                // reset selects 在业.
                add(ItemHolder("不限", "0", null, false))
                add(ItemHolder("在业", "1", "1", true))
                add(ItemHolder("异常", "2", "2", false))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("成立年限", "established", arrayListOf<ItemHolder<String>>().apply {
                add(ItemHolder("不限", "0", null, true))
                add(ItemHolder("1年", "1", SearchFilterEstablishmentDate.SearchFilterEstablishmentDate1Less.ordinal.toString(), false))
                add(ItemHolder("1-5年", "2", SearchFilterEstablishmentDate.SearchFilterEstablishmentDate1To5.ordinal.toString(), false))
                add(ItemHolder("5-10年", "3", SearchFilterEstablishmentDate.SearchFilterEstablishmentDate5To10.ordinal.toString(), false))
                add(ItemHolder("10-15年", "4", SearchFilterEstablishmentDate.SearchFilterEstablishmentDate10To15.ordinal.toString(), false))
                add(ItemHolder("15年以上", "5", SearchFilterEstablishmentDate.SearchFilterEstablishmentDate15More.ordinal.toString(), false))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("注册资本", "capital", arrayListOf<ItemHolder<String>>().apply {
                add(ItemHolder("不限", "0", null, true))
                add(ItemHolder("0-100万", "1", SearchFilterCapital.SearchFilterCapital100Less.ordinal.toString(), false))
                add(ItemHolder("100-200万", "2", SearchFilterCapital.SearchFilterCapital100To200.ordinal.toString(), false))
                add(ItemHolder("200-500万", "3", SearchFilterCapital.SearchFilterCapital200To500.ordinal.toString(), false))
                add(ItemHolder("500-1000万", "4", SearchFilterCapital.SearchFilterCapital500To1000.ordinal.toString(), false))
                add(ItemHolder("1000万以上", "5", SearchFilterCapital.SearchFilterCapital1000More.ordinal.toString(), false))
            }, FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("企业类型", "entype", listOf(
                ItemHolder("不限", "0", null, true),
                ItemHolder("企业", "1", "1", false),
                ItemHolder("个体工商户", "2", "2", false),
                ItemHolder("其他", "3", "3", false)
            ), FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("邮箱", "email", listOf(
                ItemHolder("不限", "0", null, true),
                ItemHolder("有邮箱", "1", "1", false),
                ItemHolder("无邮箱", "2", "0", false)
            ), FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("网站", "website", listOf(
                ItemHolder("不限", "0", null, true),
                ItemHolder("有网站", "1", "1", false),
                ItemHolder("无网站", "2", "0", false)
            ), FilterItemType.ITEM_TYPE_GRID),
            SectionHolder.FACTORY.create("商标", "trademark", listOf(
                ItemHolder("不限", "0", null, true),
                ItemHolder("有商标", "1", "1", false),
                ItemHolder("无商标", "2", "0", false)
            ), FilterItemType.ITEM_TYPE_GRID)
        )
    }

    fun setOnCloseCallback(closeCallback: (() -> Unit)?) {
        this.closeCallback = closeCallback
    }

    fun setOnFilterComplete(callback: ((city: City?, category: ParentCategory?, data: List<SectionHolder<ItemHolder<String>>>) -> Unit)?) {
        filterCompleteCallback = callback
    }

    /**
     * For each grid section it finds the entry in data with the same sid and checks every item
     * whose id appears there, unchecking the rest; if no non-default item got checked, the
     * section's isInitiallyChecked item is checked. Example: data holding capital with id "3"
     * checks 200-500万 only, while empty data leaves every section on its default row. It then sets
     * the category rows and redraws the list.
     */
    fun applySelectedFilters(city: City?, category: ParentCategory?, data: List<SectionHolder<ItemHolder<String>>>) {
        selectedCity = city
        mGridSections.forEach { section ->
            var hasCheckDefault = false
            var defaultIfAllUnChecked: CheckableItem? = null
            section.childItems.forEach { item ->
                val sameSectionItem = data.filter { it.sid == section.sid }
                val hasItemChecked = if (sameSectionItem.isNotEmpty()) sameSectionItem[0].childItems.any { it.id == item.id } else false
                item.isChecked = hasItemChecked
                // The default row is only remembered here, not counted as a selection, so a data
                // entry listing just the default still ends with it checked through the fallback.
                if (item.isInitiallyChecked) {
                    defaultIfAllUnChecked = item
                } else if (hasItemChecked) {
                    hasCheckDefault = true
                }
            }
            // Example: operation section with empty data: all three rows go false, no non-default
            // row was checked, so 在业 is checked again.
            if (!hasCheckDefault && defaultIfAllUnChecked != null) defaultIfAllUnChecked!!.isChecked = true
        }

        // Handle category separately
        selectedIndustry = null
        if (category != null) {
            mIndustryData.filter { it.isChecked }.forEach { it.isChecked = false }
            val found = mIndustryData.find { it.data?.id == category.id }
            found?.isChecked = true
            selectedIndustry = found
        }

        // Update all selectable categories
        mIndustryData.forEach {
            if (it.isChecked) it.isChecked = false
            if (it.data != null && it.data?.id == category?.id) it.isChecked = true
        }
        // Redraws all rows so the grids show the new flags.
        mAdapter.notifyDataSetChanged()
    }

    /**
     * Acts as a toggle: a non-null areaPopWindow means a popup is showing, because the dismiss
     * listener nulls the field, so a second tap dismisses instead of opening another.
     */
    private fun getAreaPopWindow() {
        if (areaPopWindow != null) areaPopWindow?.dismiss() else {
            showAreaPopWindow()
        }
    }

    /**
     * Same toggle for the industry popup, relying on the dismiss listener in showIndustryPopWindow
     * to null industryPopWindow.
     */
    private fun getIndustryPopWindow() {
        if (industryPopWindow != null) industryPopWindow?.dismiss() else {
            showIndustryPopWindow()
        }
    }

    /**
     * A fresh picker is built each time over the shared mIndustryData, so checks made in the popup
     * stay on those ItemHolder objects between openings.
     */
    private fun showIndustryPopWindow() {
        industryFilterView = ExtendChildFilterView<CheckableItem>(context, 1, 0).apply {
            setSectionName("行业选择")
            setData(mIndustryData)
        }
        // Every result overwrites selectedIndustry with the first returned item, cast to a
        // category row; only an accepted result closes the popup, so a non-accepted one still
        // changes what OK will send.
        industryFilterView?.setOnResultCallback { acceptable, datas ->
            selectedIndustry = datas?.first() as? ItemHolder<ParentCategory>
            if (acceptable) {
                industryPopWindow?.dismiss()
            }
        }
        // A window is created only when none exists; the toggle calls this only after the dismiss
        // listener has cleared the field.
        if (industryPopWindow == null) {
            industryPopWindow = PopupWindow(industryFilterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        industryPopWindow!!.let {
            it.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))
            it.animationStyle = R.style.popupWindowAnimRight
            it.isFocusable = true
            //show the popup window
            it.showAtLocation(this@MoreFilterView, Gravity.TOP, 100, DateFormatUtils.getStatusBarHeight(context))
            // Clearing the field on dismiss is what lets getIndustryPopWindow open a new popup on
            // the next tap.
            it.setOnDismissListener {
                industryPopWindow = null
            }
        }
    }

    /**
     * Mirrors showIndustryPopWindow for the city picker; each callback overwrites selectedCity
     * whether or not it was accepted.
     */
    private fun showAreaPopWindow() {
        areaFilterView = AreaFilterView(context).apply {
            setAreaCallback { acceptable, city ->
                selectedCity = city
                if (acceptable) {
                    areaPopWindow?.dismiss()
                }
            }
            // Preselects the city already chosen in the popup or restored by applySelectedFilters.
            setSelectedData(selectedCity)
        }
        if (areaPopWindow == null) {
            areaPopWindow = PopupWindow(areaFilterView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }

        areaPopWindow!!.let {
            it.setBackgroundDrawable(BitmapDrawable(resources, null as Bitmap?))
            it.animationStyle = R.style.popupWindowAnimRight
            it.isFocusable = true
            //show the popup window
            it.showAtLocation(this@MoreFilterView, Gravity.TOP, 100, DateFormatUtils.getStatusBarHeight(context))
            // Nulling the field re-arms the toggle in getAreaPopWindow.
            it.setOnDismissListener {
                areaPopWindow = null
            }
        }
    }

    /**
     * Returns one entry per grid section, in section order, each holding only its checked items;
     * checked catch-all rows are included with null data. Example: after reset, the capital entry
     * holds only the 不限 row.
     */
    fun getSelectedItems(): List<SectionHolder<ItemHolder<String>>> {
        val datas = arrayListOf<SectionHolder<ItemHolder<String>>>()
        mGridSections.forEach {
            val filteredChildItems = it.childItems.filter { it.isChecked }
            datas.add(it.withChildItems(filteredChildItems) as SectionHolder<ItemHolder<String>>)
        }
        return datas
    }

    private inner class MoreFilterAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * Positions 0 and 1 are the area and industry title rows and report type 1; the rest fall
         * back to the default type 0, which onCreateViewHolder turns into grid holders.
         */
        override fun getItemViewType(position: Int): Int {
            return if (position in 0..1) {
                1
            } else {
                super.getItemViewType(position)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(context)
            return if (viewType == 1) {
                FilterTitleViewHolder(inflater, parent)
            } else {
                FilterGridViewHolder(inflater, parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is FilterTitleViewHolder) {
                when (position) {
                    0 -> {
                        holder.setTitle("选择区域")
                        // Title clicks toggle the popup rather than only opening it.
                        holder.setItemClickListener { getAreaPopWindow() }
                    }
                    1 -> {
                        holder.setTitle("选择行业")
                        holder.setItemClickListener { getIndustryPopWindow() }
                    }
                }
            } else if (holder is FilterGridViewHolder) {
                // Offset by the two title rows: position 2 binds mGridSections[0] and position 10
                // binds mGridSections[8].
                holder.bind(mGridSections[position - 2])
            }
        }

        override fun getItemCount(): Int {
            // two title rows followed by the nine grid sections
            return 11
        }
    }

    companion object
}
