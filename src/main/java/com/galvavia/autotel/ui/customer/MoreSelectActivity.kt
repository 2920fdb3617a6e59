/*
 * Filter screen. start() packs categories, areas, the current SearchFilter and the chosen category
 * and city into the Intent, and keeps the callback in a companion field. setupViews reads them
 * back and binds four single-choice chip grids that edit searchFilter in place. Two popups,
 * rebuilt on each opening, set selectedCategory and selectedCites. selectConfirm hands every
 * choice to the callback and closes, selectReset returns the choices to their unfiltered values,
 * and onDestroy drops the callback once the screen is finishing.
 */
package com.galvavia.autotel.ui.customer

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.support.bindView
import com.galvavia.common.TeleStorage
import com.galvavia.model.Reigon.Areas
import com.galvavia.model.Reigon.Category
import com.galvavia.model.Reigon.Cites
import com.galvavia.model.Reigon.IndustryCity
import com.galvavia.model.SearchFilter
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.type.ContactState
import com.galvavia.model.type.FilterNumber
import com.galvavia.model.type.FilterTime
import com.galvavia.support.TimeUtils
import com.galvavia.widget.NavigationBar
import com.galvavia.widget.doublelistview.DoubleListAdapter
import com.galvavia.widget.doublelistview.DoubleListView
import com.galvavia.widget.doublelistview.FilterCheckedTextView
import com.galvavia.widget.recyclerview.CommonAdapter
import com.galvavia.widget.recyclerview.MultiItemTypeAdapter
import com.galvavia.widget.recyclerview.base.ViewHolder
import com.zzwx.utils.DateFormatUtils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class MoreSelectActivity : Activity() {
    private val acMoreLlCall: LinearLayout by bindView(R.id.ac_more_ll_call)
    private val acMoreLlTime: LinearLayout by bindView(R.id.ac_more_ll_time)
    private val acMoreLlPhone: LinearLayout by bindView(R.id.ac_more_ll_phone)
    private val acMoreRvPhone: RecyclerView by bindView(R.id.ac_more_rv_phone)
    private val acMoreLl: LinearLayout by bindView(R.id.ac_more_ll)
    val acMoreTvIndustry: TextView by bindView(R.id.ac_more_tv_industry)
    private val acMoreTvArea: TextView by bindView(R.id.ac_more_tv_area)
    private val acMoreRvCustomer: RecyclerView by bindView(R.id.ac_more_rv_customer)
    private val acMoreRvTime: RecyclerView by bindView(R.id.ac_more_rv_time)
    private val acSelectRecycleview: RecyclerView by bindView(R.id.ac_more_rv_call)
    /**
     * Read from the "industry" extra on first access, when the intent is available; null when
     * start received no IndustryCity, which keeps toAllIndustry from opening.
     */
    val categoryList: ArrayList<Category>? by lazy {
        intent.getParcelableArrayListExtra<Category>("industry")
    }

    private val areaList: ArrayList<Areas>? by lazy {
        intent.getParcelableArrayListExtra<Areas>("area")
    }

    /**
     * 0, also the default when the extra is missing (start never puts one), shows the call-state
     * and time rows; any other value shows the phone-number row instead.
     */
    val type: Int by lazy {
        intent.getIntExtra("type", 0)
    }

    /**
     * Chip order for the call-state grid. ContactStateAll is left out because it is the value
     * meaning no choice, so clearing leaves no chip checked.
     */
    private val contactStates: Array<ContactState> = arrayOf(
        ContactState.ContactStateAnswered, ContactState.ContactStateSchedule, ContactState.ContactStateBusy,
        ContactState.ContactStateMissed, ContactState.ContactStateReject, ContactState.ContactStateRefused,
        ContactState.ContactStateInfoError, ContactState.ContactStateNumberWrong,
        ContactState.ContactStateSuspending
    )
    /**
     * Built when the activity object is constructed. Adds a "全部" entry with id -1 at the front of
     * the stored list unless an entry with id -1 already exists, so a list that has one gets no
     * second. -1 is also the value that reset and deselect write, which makes this chip show as
     * checked when no type is chosen.
     */
    private val customerTypes: ArrayList<IntentCustomerType>? =
        TeleStorage.instance.getCustomerTypes()?.also {
            it.firstOrNull { it.getId() == -1 } ?: it.add(0,
                IntentCustomerType().apply {
                    this.setId(-1)
                    this.setName("全部")
                }
            )
        }

    /**
     * FilterTimeAll has no chip here, so after a deselect or reset none of these five is checked.
     */
    private val filterTimes: Array<FilterTime> = arrayOf(
        FilterTime.FilterTimeTo3Days, FilterTime.FilterTime3To5Days, FilterTime.FilterTime5To7Days,
        FilterTime.FilterTime7To15Days, FilterTime.FilterTimeOver15Days
    )
    /**
     * Unlike the other grids, the unfiltered value FilterNumberAll is itself a chip: deselecting
     * any chip checks it, and tapping it while checked keeps it checked.
     */
    private val filterNumbers: Array<FilterNumber> =
        arrayOf(FilterNumber.FilterNumberAll, FilterNumber.FilterIsNumber, FilterNumber.FilterNoNumber)

    /**
     * Both popups are created on first tap and set back to null by their dismiss listeners, so
     * each opening builds a fresh one.
     */
    var industryPopup: PopupWindow? = null
    private var areaPopup: PopupWindow? = null
    /**
     * Start from the "category" and "cites" extras, change through the popups or reset, and are
     * what selectConfirm reports.
     */
    var selectedCategory: Category? = null
    private var selectedCites: Cites? = null
    private var timeAdapter: CommonAdapter<FilterTime>? = null
    private var customerTypeAdapter: CommonAdapter<IntentCustomerType>? = null
    private var contactStateAdapter: CommonAdapter<ContactState>? = null
    private var numberAdapter: CommonAdapter<FilterNumber>? = null
    var searchFilter: SearchFilter? = null

    companion object {
        /**
         * Static so the callback crosses the Intent boundary without being parceled. Only one is
         * held, so a later start replaces it, and it is read only on confirm.
         */
        private var selectCallback: SelectCallback? = null

        fun start(
            context: Context, industryCity: IndustryCity?, searchFilter: SearchFilter?, category: Category?,
            cites: Cites?, selectCallback: SelectCallback?
        ) {
            val intent = Intent(context, MoreSelectActivity::class.java)
            intent.putExtra("industry", industryCity?.categories)
            intent.putExtra("area", industryCity?.areas)
            intent.putExtra("search", searchFilter)
            intent.putExtra("category", category)
            intent.putExtra("cites", cites)
            context.startActivity(intent)
            // Stored after startActivity. This is in time because the callback is first used when
            // the user taps confirm.
            MoreSelectActivity.selectCallback = selectCallback
        }
    }

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_more_select)
        setupViews()
    }

    private fun setupViews() {
        // Null when the caller passed no filter. The chip taps then change nothing because of the
        // safe calls, and selectReset then clears only category and city.
        searchFilter = intent.getParcelableExtra("search")
        selectedCites = intent.getParcelableExtra("cites")
        selectedCategory = intent.getParcelableExtra<Category>("category")
        acSelectRecycleview.layoutManager = GridLayoutManager(this, 3)
        acMoreTvArea.text = selectedCites?.name
        acMoreTvIndustry.text = selectedCategory?.name
        if (type == 0) {
            acMoreLlCall.visibility = View.VISIBLE
            acMoreLlTime.visibility = View.VISIBLE
            acMoreLlPhone.visibility = View.GONE
        } else {
            acMoreLlCall.visibility = View.GONE
            acMoreLlTime.visibility = View.GONE
            acMoreLlPhone.visibility = View.VISIBLE
        }
        // Each bind checks the chip whose state equals searchFilter.callState. A tap on an
        // unchecked chip makes its state the filter, and a tap on the checked one falls back to
        // ContactStateAll. notifyDataSetChanged then rebinds every chip, so at most one stays
        // checked. Example: with Busy checked, tapping Missed stores Missed, and Busy unchecks on
        // rebind.
        contactStateAdapter =
            object : CommonAdapter<ContactState>(this, R.layout.item_filter, listOf(*contactStates)) {
                override fun convert(holder: ViewHolder, t: ContactState, i: Int) {
                    holder.setText(R.id.item_filter_tv,t.label)
                    if(searchFilter?.callState==t){
                        holder.setChecked(R.id.item_filter_tv,true)
                    }else{
                        holder.setChecked(R.id.item_filter_tv,false)
                    }
                    holder.setOnClickListener(R.id.item_filter_tv, View.OnClickListener {
                        if(searchFilter?.callState!=t){
                            holder.setChecked(R.id.item_filter_tv,true)
                            searchFilter?.callState=t
                            notifyDataSetChanged()
                        }else{
                            searchFilter?.callState=ContactState.ContactStateAll
                            notifyDataSetChanged()
                        }
                    })
                }
            }
        acSelectRecycleview.adapter = contactStateAdapter
        acMoreRvCustomer.layoutManager = GridLayoutManager(this, 3)
        // The same single-choice toggle, keyed on ids. Tapping the checked type writes -1, which
        // checks the "全部" chip added in customerTypes. Tapping "全部" while it is checked also
        // writes -1, so it stays checked.
        customerTypeAdapter = object :CommonAdapter<IntentCustomerType>(this,R.layout.item_filter,customerTypes){
            override fun convert(holder: ViewHolder, t: IntentCustomerType, i: Int) {
                holder.setText(R.id.item_filter_tv,t.getName())
                if(searchFilter?.type==t.getId()){
                    holder.setChecked(R.id.item_filter_tv,true)
                }else{
                    holder.setChecked(R.id.item_filter_tv,false)
                }
                holder.setOnClickListener(R.id.item_filter_tv, View.OnClickListener {
                    if(searchFilter?.type==t.getId()){
                        searchFilter?.type=-1
                        notifyDataSetChanged()
                    }else{
                        holder.setChecked(R.id.item_filter_tv,true)
                        searchFilter?.type=t.getId()
                        notifyDataSetChanged()
                    }
                })
            }
        }
        acMoreRvCustomer.adapter = customerTypeAdapter

        acMoreRvTime.layoutManager = GridLayoutManager(this, 3)
        // Time chips toggle between a range and FilterTimeAll. For example, tapping the checked
        // 3-to-5-day chip stores FilterTimeAll and leaves the grid with no check.
        timeAdapter = object : CommonAdapter<FilterTime>(this, R.layout.item_filter, listOf(*filterTimes)) {
            override fun convert(holder: ViewHolder, t: FilterTime, i: Int) {
                holder.setText(R.id.item_filter_tv, t.date)
                if(searchFilter?.time == t)
                    holder.setChecked(R.id.item_filter_tv, true)
                else holder.setChecked(R.id.item_filter_tv, false)

                holder.setOnClickListener(R.id.item_filter_tv, View.OnClickListener {
                    if(searchFilter?.time!= t) {
                        holder.setChecked(R.id.item_filter_tv, true)
                        searchFilter?.time = t
                        notifyDataSetChanged()
                    }else {
                        searchFilter?.time=FilterTime.FilterTimeAll
                        notifyDataSetChanged()
                    }
                })
            }
        }
        acMoreRvTime.adapter = timeAdapter
        acMoreRvPhone.layoutManager = GridLayoutManager(this, 3)
        numberAdapter = object : CommonAdapter<FilterNumber>(this, R.layout.item_filter, listOf(*filterNumbers)) {
            override fun convert(holder: ViewHolder, t: FilterNumber, i: Int) {
                holder.setText(R.id.item_filter_tv,t.label)
                if(searchFilter?.phoneFilter==t)
                    holder.setChecked(R.id.item_filter_tv,true)
                else
                    holder.setChecked(R.id.item_filter_tv,false)
                holder.setOnClickListener(R.id.item_filter_tv, View.OnClickListener {
                    if(searchFilter?.phoneFilter!=t){
                        holder.setChecked(R.id.item_filter_tv,true)
                        searchFilter?.phoneFilter=t
                        notifyDataSetChanged()
                    }else{
                        searchFilter?.phoneFilter=FilterNumber.FilterNumberAll
                        notifyDataSetChanged()
                    }
                })
            }

        }
        acMoreRvPhone.adapter = numberAdapter
    }

    /**
     * isFinishing is false when the activity is destroyed only to be recreated, such as on a
     * configuration change, so the callback then survives for the new instance.
     */
    override fun onDestroy() {
        if (isFinishing) selectCallback = null
        super.onDestroy()
    }

    /**
     * Passes the filter fields, which are all null when no SearchFilter was passed, plus the
     * category and city chosen here, then closes. The View parameter lets it serve as a layout
     * click handler.
     */
    public fun selectConfirm(v: View) {
        selectCallback?.onConfirm(
            searchFilter?.callState,
            selectedCategory, selectedCites,
            searchFilter?.type, searchFilter?.time,
            searchFilter?.phoneFilter
        )
        finish()
    }

    /**
     * Puts each choice back to its unfiltered value without closing or calling back; the changes
     * reach the caller only through a later selectConfirm.
     */
    public fun selectReset(v: View) {
        searchFilter?.callState=ContactState.ContactStateAll
        searchFilter?.time=FilterTime.FilterTimeAll
        searchFilter?.type=-1
        selectedCategory=null
        selectedCites=null
        timeAdapter?.notifyDataSetChanged()
        contactStateAdapter?.notifyDataSetChanged()
        customerTypeAdapter?.notifyDataSetChanged()
        numberAdapter?.notifyDataSetChanged()
        // Cleared by hand because the selected category and city are now null.
        acMoreTvArea.text=""
        acMoreTvIndustry.text=""
        searchFilter?.phoneFilter=FilterNumber.FilterNumberAll
    }

    /**
     * Opens only when areas were passed in. The popup spans acMoreLl's width, and its height is
     * element 1 of getScreenSize minus the status bar height; for example, 1920 and 72 give 1848.
     */
    fun toAllArea(view: View) {
        if (!areaList.isNullOrEmpty()) {
            val view1 = layoutInflater.inflate(R.layout.layout_area_selsect, null)
            if (areaPopup == null) {
                areaPopup = PopupWindow(view1, acMoreLl.width,
                    TimeUtils.getScreenSize(this)[1] - DateFormatUtils.getStatusBarHeight(this), true)
                val findViewById = view1.findViewById<NavigationBar>(R.id.navigation_bar)
                findViewById.setNavigationClickListener { areaPopup?.dismiss() }
                val layout = view1.findViewById<LinearLayout>(R.id.layout_are_ll)
                // The left column lists areas, and the right column shows the cities
                // CityProviderImpl returns for the tapped area and its index.
                val view3 = DoubleListView<Areas, Cites>(this)
                    .setLeftAdapter(object : DoubleListAdapter<Areas>(null, this) {
                        override fun getItemText(t: Areas): String = t.provinceName

                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            checkedTextView.let {
                                it.setTextColor(ContextCompat.getColorStateList(this@MoreSelectActivity,R.color.selector_tv_filter))
                                val padding = TimeUtils.convertDpToPx(this@MoreSelectActivity, 15)
                                it.setPadding(padding, padding, padding, padding)
                            }
                        }

                    }).setRightAdapter(object : DoubleListAdapter<Cites>(null, this) {
                        override fun getItemText(t: Cites): String = t.name

                        override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                            checkedTextView.let {
                                it.setPadding(
                                    TimeUtils.convertDpToPx(this@MoreSelectActivity, 25),
                                    TimeUtils.convertDpToPx(this@MoreSelectActivity, 15),
                                    TimeUtils.convertDpToPx(this@MoreSelectActivity, 25),
                                    TimeUtils.convertDpToPx(this@MoreSelectActivity, 10)
                                )
                                it.setBackgroundResource(android.R.color.white)
                                it.setTextColor(ContextCompat.getColorStateList(this@MoreSelectActivity,R.color.selector_tv_filter))
                            }
                        }

                    }).setChildProvider(CityProviderImpl).setSelectionListener(object : DoubleListView.SelectionListener<Areas, Cites> {
                        // Stores the picked city, shows its name and closes the popup; the city is
                        // expected non-null here. Choosing "不限" stores that synthetic city rather
                        // than null.
                        override fun onSelected(areas: Areas?, cites: Cites?) {
                            selectedCites=cites
                            acMoreTvArea.text = selectedCites!!.name
                            areaPopup!!.dismiss()
                        }
                    })
                // Index 0 becomes the unfiltered choice, and CityProviderImpl adds no "全省" entry
                // there; the real areas follow from index 1.
                val areas1 = areaList
                val areaItems = ArrayList<Areas>()
                // Leading "不限" entry whose only city is also "不限"
                val options = JSONObject()
                try {
                    options.put("name", "不限")
                    val cityOption = JSONObject()
                    cityOption.put("name", "不限")
                    val jsonArray = JSONArray()
                    jsonArray.put(cityOption)
                    options.put("list", jsonArray)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
                val allAreas = Areas(options)
                areaItems.add(allAreas)
                if (areas1 != null) {
                    areaItems.addAll(areas1)
                }
                view3.setLeftList(areaItems, 0)
                // The right column starts with the leading entry's cities, matching the left
                // column's initial position 0.
                view3.setRightList(allAreas.cities, 0)
                layout.removeAllViews()
                layout.addView(view3)
            }
            areaPopup!!.setBackgroundDrawable(BitmapDrawable())
            areaPopup!!.animationStyle = R.style.animation_style
            // Shown below the ac_more_view anchor. The dismiss listener set afterwards clears
            // areaPopup, so the next tap rebuilds the list with fresh state.
            areaPopup!!.showAsDropDown(findViewById(R.id.ac_more_view))
            areaPopup!!.setOnDismissListener {
                if(areaPopup!=null){
                    areaPopup!!.dismiss()
                    areaPopup = null
                }
            }
        }
    }

    /**
     * Opens only when categories were passed in. Height -1 is MATCH_PARENT, and the item
     * decoration gives each row a 1dp gap underneath.
     */
    fun toAllIndustry(view: View) {
        if (!categoryList.isNullOrEmpty()) {
            val view1 = layoutInflater.inflate(R.layout.layout_right_slide, null)
            if (industryPopup == null) {
                industryPopup = PopupWindow(view1, acMoreLl.width, -1, true)
                val view2 = view1.findViewById<RecyclerView>(R.id.right_slide_rc)
                val findViewById = view1.findViewById<NavigationBar>(R.id.navigation_bar)
                findViewById.setNavigationClickListener { industryPopup?.dismiss() }
                view2.layoutManager = LinearLayoutManager(this)
                view2.addItemDecoration(object : RecyclerView.ItemDecoration() {
                    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                        outRect.bottom = TimeUtils.convertDpToPx(this@MoreSelectActivity, 1)
                    }
                })
                // The row equal to selectedCategory is drawn in colorPrimary and the others in
                // colorGray33, so reopening the popup highlights the current pick.
                val categoryAdapter = object : CommonAdapter<Category>(this, R.layout.item_category_area, categoryList) {
                    override fun convert(holder: ViewHolder, t: Category, i: Int) {
                        holder.setText(R.id.item_category, t.name)
                        if(selectedCategory==t){
                            holder.setTextColor(R.id.item_category,resources.getColor(R.color.colorPrimary))
                        }else{
                            holder.setTextColor(R.id.item_category,resources.getColor(R.color.colorGray33))
                        }
                    }

                }
                view2.adapter = categoryAdapter
                categoryAdapter.notifyDataSetChanged()
                categoryAdapter.setOnItemClickListener(object : MultiItemTypeAdapter.OnItemClickListener {
                    // Takes the category at the clicked position, shows its name and closes the
                    // popup.
                    override fun onItemClick(view: View, holder: RecyclerView.ViewHolder, position: Int) {
                        selectedCategory=categoryList?.get(position)
                        categoryAdapter.notifyDataSetChanged()
                        acMoreTvIndustry.text = categoryList?.get(position)?.name
                        industryPopup!!.dismiss()
                    }

                    override fun onItemLongClick(view: View, holder: RecyclerView.ViewHolder, position: Int): Boolean = false
                })
            }
            industryPopup!!.setBackgroundDrawable(BitmapDrawable())
            industryPopup!!.animationStyle = R.style.animation_style
            industryPopup!!.showAsDropDown(findViewById(R.id.ac_more_view))
            // Nulling the popup on dismiss makes the next toAllIndustry build it again, with the
            // highlight taken from the current selectedCategory.
            industryPopup!!.setOnDismissListener {
                if(industryPopup!=null){
                    industryPopup = null
                }
            }
        }
    }

    /**
     * Closes without calling the callback, so choices made here are not reported back.
     */
    public fun onDimiss(view: View) {
        finish()
    }

    /**
     * All parameters are nullable. The filter values come from searchFilter, which may be null,
     * and the category and city may be unset.
     */
    interface SelectCallback {
        fun onConfirm(
            contactState: ContactState?, category: Category?,
            cites: Cites?, customerType: Int?, time: FilterTime?, phoneNumber: FilterNumber?
        )
    }
}
