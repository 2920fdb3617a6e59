/*
 * An Android screen for editing customer filters, which hands the result to a caller-supplied
 * callback. `start` stores the callback in the companion object and launches the screen with the
 * filter, category and city as extras. `setupViews` reads these extras, binds two option grids
 * whose taps change the shared `searchFilter`, and wires the industry and area rows to popups that
 * hold a two-level list. `selectConfirm` packs the current choices into a `CorporateFilterPacket`,
 * passes it to the callback and finishes. `selectReset` restores the defaults, and `onDismiss`
 * leaves without reporting anything.
 */
package com.galvavia.autotel.ui.crm

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutCompat
import android.view.View
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.support.bindView
import com.galvavia.common.TeleStorage
import com.galvavia.filter.AutoMeasureHeightGridView
import com.galvavia.filter.more.adapter.SimpleBaseAdapter
import com.galvavia.model.SearchFilter
import com.galvavia.model.area.AreaLoader
import com.galvavia.model.area.City
import com.galvavia.model.area.Province
import com.galvavia.model.categorys.CategoryLoader
import com.galvavia.model.categorys.ChildCategory
import com.galvavia.model.categorys.ParentCategory
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FilterNumber
import com.galvavia.model.type.FilterTime
import com.galvavia.support.TimeUtils
import com.galvavia.widget.NavigationBar
import com.galvavia.widget.doublelistview.DoubleListAdapter
import com.galvavia.widget.doublelistview.DoubleListView
import com.galvavia.widget.doublelistview.FilterCheckedTextView
import com.zzwx.utils.DateFormatUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class CorporateMoreFilterActivity : Activity() {

    /**
     * Filter state read from the "search" extra. The grid click handlers and `selectReset` change
     * it in place, and `selectConfirm` copies it into the packet. When it is null, the grids show
     * nothing selected and taps change nothing.
     */
    private var searchFilter: SearchFilter? = null
    /**
     * Industry choice, starting from the "category" extra. Picking an entry in the industry popup
     * replaces it, and `selectReset` sets it back to null.
     */
    private var selectedCategory: ChildCategory? = null
    private val acMoreLlIndustry: LinearLayout           by bindView(R.id.ac_more_ll_industry)
    private val acMoreLlArea: LinearLayout               by bindView(R.id.ac_more_ll_area)
    private val acMoreLl: LinearLayoutCompat             by bindView(R.id.ac_more_ll)
    private val acMoreTvIndustry: TextView               by bindView(R.id.ac_more_tv_industry)
    /**
     * Built lazily by `toAllIndustry` and set back to null when dismissed, so each open builds a
     * fresh popup.
     */
    private var industryPopup: PopupWindow?= null
    private val acMoreTvArea: TextView                   by bindView(R.id.ac_more_tv_area)
    private var areaPopup: PopupWindow?= null
    /**
     * Area choice, starting from the "cites" extra. Picking a city in the area popup replaces it,
     * and `selectReset` sets it back to null.
     */
    private var selectedCity: City? = null
    private val mCustomerTypeGrid: AutoMeasureHeightGridView     by bindView(R.id.customer_type_grid)
    private val mContactWayGrid: AutoMeasureHeightGridView       by bindView(R.id.phone_grid)
    /**
     * Options for the phone grid, shown in this order. `FilterNumberAll` is also the value used
     * when a cell is deselected or the screen is reset.
     */
    private val filterNumbers: MutableList<FilterNumber> = mutableListOf(FilterNumber.FilterNumberAll,
    FilterNumber.FilterIsNumber,FilterNumber.FilterNoNumber)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_corporate_more_filter)
        setupViews()
    }

    private fun setupViews() {

        // These keys must match the ones written in `start`: "search", "cites" and "category".
        searchFilter = intent.getParcelableExtra("search") as SearchFilter?
        selectedCity = intent.getParcelableExtra("cites") as City?
        selectedCategory = intent.getParcelableExtra("category") as ChildCategory?

        acMoreTvArea.text = selectedCity?.name
        acMoreTvIndustry.text = selectedCategory?.name
        // 客户类型筛选
        var customerTypes = TeleStorage.instance
                .getCustomerTypes()
        // When storage returns a list, an entry with id -1 named "全部" is put at the front unless
        // one is already there. This matches -1, the "no type" value used on deselect and reset.
        // The check stops a second sentinel from being added to a list that already has one.
        if (customerTypes != null) {

            val tempType = customerTypes!!
                    .find { it.id == -1 }

            if (tempType == null) {
                val customerType = IntentCustomerType()
                customerType.id = (-1)
                customerType.name = ("全部")
                customerTypes!!.add(0, customerType)
            }
        } else {
            // With no stored types, the customer-type grid is shown empty.
            customerTypes = ArrayList()
        }

        val customerTypeAdapter = object : SimpleBaseAdapter<IntentCustomerType>(this, customerTypes) {

            override fun getLayoutResId(position: Int): Int {
                return R.layout.item_filter
            }

            override fun bindView(position: Int, convertView: View, holder: SimpleBaseAdapter.ViewHolder): View {
                val filterNumberTv = holder.findViewById(R.id.item_filter_tv) as TextView
                val customerType = getItem(position)
                filterNumberTv.text = customerType.value

                // The highlight is worked out from `searchFilter.type` on every bind.
                // `notifyDataSetChanged` rebinds each cell, so all highlights follow the filter
                // after a tap.
                val isChecked = searchFilter?.type == customerType.id
                filterNumberTv.isSelected = isChecked

                // Tapping toggles the selection. If type is 3 and the cell with id 3 is tapped
                // again, type becomes -1 and only the sentinel cell is highlighted. `isChecked` is
                // captured at bind time and refreshed by the rebind.
                filterNumberTv.setOnClickListener { v ->
                    if (!isChecked) {

                        v.isSelected = true
                        searchFilter?.type = customerType.id

                    } else {
                        searchFilter?.type = -1
                    }
                    notifyDataSetChanged()
                }
                return convertView
            }
        }
        mCustomerTypeGrid.adapter = customerTypeAdapter



        // Init FilterNumber
        val phoneAdapter = object : SimpleBaseAdapter<FilterNumber>(this, filterNumbers) {
            override fun getLayoutResId(position: Int): Int {
                return R.layout.item_filter
            }

            override fun bindView(position: Int, convertView: View, holder: SimpleBaseAdapter.ViewHolder): View {
                val filterNumberTv = holder.findViewById(R.id.item_filter_tv) as TextView
                val filterNumber = getItem(position)
                filterNumberTv.text =(filterNumber.label)


                // Compared by reference, so `phoneFilter` must hold the same instance as an entry
                // of `filterNumbers` to be highlighted.
                val isChecked = searchFilter?.phoneFilter === filterNumber
                filterNumberTv.isSelected = isChecked

                filterNumberTv.setOnClickListener(object :View.OnClickListener {
                    override fun onClick(v: View) {

                        // Same toggle as the customer-type grid. Deselecting falls back to
                        // `FilterNumberAll`, which then shows as the highlighted cell.
                        if (!isChecked) {
                            v.isSelected = true
                            searchFilter?.phoneFilter = filterNumber
                        } else {
                            searchFilter?.phoneFilter = FilterNumber.FilterNumberAll
                        }
                        notifyDataSetChanged()

                    }
                })
                return convertView
            }
        }
        mContactWayGrid.adapter = phoneAdapter

        acMoreLlIndustry.setOnClickListener {
            toAllIndustry()
        }

        acMoreLlArea.setOnClickListener {
            toAllArea()
        }


    }

    companion object {

        /**
         * The callback is kept here because a lambda cannot travel in an Intent extra. Only one is
         * held, so a second `start` replaces the first.
         */
        private var onConfirmListener: ((CorporateFilterPacket) -> Unit)? = null

        /**
         * Launches the screen with the given starting values. Null arguments start with nothing
         * chosen for that part.
         */
        fun start(context: Context,
                  filter: SearchFilter?,
                  category: ChildCategory?,
                  city: City?,
                  listener: ((CorporateFilterPacket) -> Unit)?) {
            val intent = Intent(context, CorporateMoreFilterActivity::class.java)
            intent.putExtra("search", filter)
            intent.putExtra("category", category)
            intent.putExtra("cites", city)
            context.startActivity(intent)
            // The new activity is created later on the main thread, so the listener is already set
            // before any confirm tap can run.
            onConfirmListener = listener
        }
    }



    override fun onDestroy() {

        // The callback is cleared only when the screen is really closing. This keeps it across a
        // configuration-change recreation.
        if (isFinishing) {
            onConfirmListener = null
        }
        super.onDestroy()
    }

    /**
     * Reports the current choices once and closes. The state, type, time and phone fields are null
     * when `searchFilter` is null.
     */
    fun selectConfirm(v: View) {
        onConfirmListener?.invoke(CorporateFilterPacket(
                state = searchFilter?.callState,
                category = selectedCategory,
                area = selectedCity,
                type = searchFilter?.type,
                time = searchFilter?.time,
                isPhone = searchFilter?.phoneFilter)
        )
        finish()
    }

    /**
     * Restores defaults: all contact states, all times, type -1, `FilterNumberAll`, and no
     * category or city.
     */
    fun selectReset(v: View) {

        // With a null searchFilter only the area and category picks are cleared.
        searchFilter?.callState = ContactState.ContactStateAll
        searchFilter?.time = FilterTime.FilterTimeAll
        searchFilter?.type = -1
        selectedCategory = null
        selectedCity = null
        (mCustomerTypeGrid.adapter as BaseAdapter).notifyDataSetChanged()
        (mContactWayGrid.adapter as BaseAdapter).notifyDataSetChanged()
        acMoreTvArea.text = ("")
        acMoreTvIndustry.text = ("")
        // The grids redraw on the next layout pass, so this reset still shows in the phone grid
        // even though it comes after the notify calls.
        searchFilter?.phoneFilter = FilterNumber.FilterNumberAll
    }

    /**
     * Shows the area popup and builds it first if it is not cached. The inflated view is used only
     * on that build.
     */
    private fun toAllArea() {

        val view = layoutInflater.inflate(R.layout.layout_area_selsect, null)
        // The popup is as wide as `acMoreLl` and as tall as the screen height minus the status bar
        // height.
        if (areaPopup == null) {
            // full screen height minus the status bar
            areaPopup = PopupWindow(view, acMoreLl.width,
                    TimeUtils.getScreenSize(this@CorporateMoreFilterActivity)[1] - DateFormatUtils.getStatusBarHeight(this@CorporateMoreFilterActivity),
                    true)
            val navigationBar = view.findViewById(R.id.navigation_bar) as NavigationBar
            navigationBar.setTitle("地区")
            navigationBar.setNavigationClickListener {
                areaPopup?.dismiss()
            }
            val ll = view.findViewById(R.id.layout_are_ll) as LinearLayout
            // Provinces are on the left and cities on the right. The child provider fills the
            // right list with the chosen province's cities.
            val doubleListView = DoubleListView<Province, City>(this@CorporateMoreFilterActivity)
                    .setLeftAdapter(object : DoubleListAdapter<Province>(null, this@CorporateMoreFilterActivity) {
                        override fun getItemText(t: Province): String {
                            return t.name
                        }
                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                            val padding = TimeUtils.convertDpToPx(context,15)
                            checkedTextView.setPadding(padding, padding, padding, padding)
                        }
                    })
                    .setRightAdapter(object : DoubleListAdapter<City>(null, this@CorporateMoreFilterActivity){
                        override fun getItemText(t: City): String {
                            return t.name
                        }
                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            val paddingLeft = TimeUtils.convertDpToPx(context,25)
                            val paddingTop = TimeUtils.convertDpToPx(context,15)
                            val paddingRight = paddingLeft
                            val paddingBottom = TimeUtils.convertDpToPx(context,10)
                            checkedTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                            checkedTextView.setBackgroundResource(android.R.color.white)
                            checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                        }
                    })
                    .setChildProvider(DoubleListView.ChildProvider<Province, City> { leftAdapter, _ ->
                        leftAdapter.cities
                    })
                    .setSelectionListener(object : DoubleListView.SelectionListener<Province, City> {
                        override fun onSelected(leftItem: Province?,
                                                     rightItem: City?) {
                            // The chosen city is stored and shown in the area row, and the popup
                            // closes.
                            selectedCity = rightItem
                            acMoreTvArea.text = selectedCity!!.name
                            areaPopup?.dismiss()
                        }
                    })

            // A province named "全国" is built from JSON that carries only a name and is put ahead
            // of the loaded provinces. Its city list is whatever `Province` builds from that JSON.
            val provinces = AreaLoader.loadProvinces()

            val provinces1 = ArrayList<Province>()

            val f = JSONObject()

            try {
                f.put("name", "全国")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val province = Province(f)
            provinces1.add(province)
            provinces1.addAll(provinces)
            // Index 0 preselects the "全国" entry, and the right list starts with its cities.
            doubleListView.setLeftList(provinces1, 0)
            doubleListView.setRightList(province.cities, 0)
            ll.removeAllViews()
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
            ll.addView(doubleListView, lp)
        }
        // An empty drawable is set as the popup background so that the focusable popup closes on
        // outside touches and the back key.
        areaPopup!!.setBackgroundDrawable(BitmapDrawable())
        areaPopup!!.setAnimationStyle(R.style.animation_style)
        areaPopup!!.showAsDropDown(findViewById(R.id.ac_more_view))
        // Setting the field back to null on dismiss makes the next tap rebuild the popup and
        // reload the provinces.
        areaPopup!!.setOnDismissListener {
            if (areaPopup != null) {
                areaPopup!!.dismiss()
                areaPopup = null
            }
        }

    }

    /**
     * Shows the industry popup. It follows the same build, cache and dismiss pattern as
     * `toAllArea`, with categories in place of areas.
     */
    private fun toAllIndustry() {

        val view = layoutInflater.inflate(R.layout.layout_area_selsect, null)
        if (industryPopup == null) {
            // A height of -1 equals `ViewGroup.LayoutParams.MATCH_PARENT`.
            industryPopup = PopupWindow(view, acMoreLl.width, -1, true)
            val navigationBar = view.findViewById(R.id.navigation_bar) as NavigationBar
            navigationBar.setTitle("行业")
            navigationBar.setNavigationClickListener {
                industryPopup?.dismiss()
            }
            val ll = view.findViewById(R.id.layout_are_ll) as LinearLayout
            // Parent categories are on the left and their child categories on the right.
            val doubleListView = DoubleListView<ParentCategory, ChildCategory>(this@CorporateMoreFilterActivity)
                    .setLeftAdapter(object : DoubleListAdapter<ParentCategory>(null, this@CorporateMoreFilterActivity) {
                        override fun getItemText(t: ParentCategory): String {
                            return t.name
                        }

                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                            val padding = TimeUtils.convertDpToPx(context,15)
                            checkedTextView.setPadding(padding, padding, padding, padding)
                        }
                    })
                    .setRightAdapter(object : DoubleListAdapter<ChildCategory>(null, this@CorporateMoreFilterActivity){
                        override fun getItemText(t: ChildCategory): String {
                            return t.name
                        }
                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            val paddingLeft = TimeUtils.convertDpToPx(context,25)
                            val paddingTop = TimeUtils.convertDpToPx(context,15)
                            val paddingRight = paddingLeft
                            val paddingBottom = TimeUtils.convertDpToPx(context,10)
                            checkedTextView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
                            checkedTextView.setBackgroundResource(android.R.color.white)
                            checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                        }
                    })
                    .setChildProvider(DoubleListView.ChildProvider<ParentCategory, ChildCategory> { leftAdapter, _ ->
                        leftAdapter.children
                    })
                    .setSelectionListener(object : DoubleListView.SelectionListener<ParentCategory, ChildCategory> {
                        override fun onSelected(parent: ParentCategory?, child: ChildCategory?) {
                            // Stores the chosen child category and shows its name in the industry
                            // row.
                            selectedCategory = child
                            acMoreTvIndustry.text = selectedCategory?.name
                            industryPopup?.dismiss()
                        }
                    })

            // A parent "不限行业" is put ahead of the loaded categories. Under "childs" it holds one
            // child with the same name, so choosing it stores a placeholder `ChildCategory` rather
            // than null.
            val categories = CategoryLoader.loadCategories()
            val parentCategories = arrayListOf<ParentCategory>()
            val ff = JSONObject()

            try {
                ff.put("name", "不限行业")
                val parent = JSONObject()
                parent.put("name", "不限行业")
                val array  = JSONArray()
                array.put(parent)
                ff.put("childs", array)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val category = ParentCategory(ff)
            parentCategories.add(category)
            parentCategories.addAll(categories)
            // Index 0 preselects "不限行业", and the right list starts with its single child.
            doubleListView.setLeftList(parentCategories, 0)
            doubleListView.setRightList(category.children, 0)
            ll.removeAllViews()
            // The list wraps its content height here, while the area list fills its container.
            val lp = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            ll.addView(doubleListView, lp)
        }
        industryPopup!!.setBackgroundDrawable(BitmapDrawable())
        industryPopup!!.setAnimationStyle(R.style.animation_style)
        industryPopup!!.showAsDropDown(findViewById(R.id.ac_more_view))
        industryPopup!!.setOnDismissListener({
            if (industryPopup != null) {
                industryPopup!!.dismiss()
                industryPopup = null
            }
        })
    }

    /**
     * Closes without calling the callback, so any choices made on this screen are not reported.
     */
    fun onDismiss(v: View) {
        finish()
    }

    /**
     * Result handed to the callback. `state` and `time` come from the incoming filter unchanged
     * unless `selectReset` ran, since this screen has no controls for them.
     */
    data class CorporateFilterPacket(val state: ContactState?,
                                     val category: ChildCategory?,
                                     val area: City?,
                                     val type: Int?,
                                     val time: FilterTime?,
                                     val isPhone: FilterNumber?)
}
