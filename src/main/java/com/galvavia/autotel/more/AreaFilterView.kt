/*
 * Builds a two-column area picker: provinces on the left, the chosen province's cities on the
 * right, plus a confirm button and a back button. The province list is loaded once, lazily, with
 * an extra entry named 全国 inserted at position 0, and both columns start at position 0. Picking a
 * city only records it in selectedCity; the value reaches the caller through the callback set by
 * setAreaCallback when either button is clicked. setSelectedData restores an earlier choice by
 * finding the province and city indices on a worker thread and applying them to the lists on the
 * UI thread via post.
 */
package com.galvavia.autotel.more

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.galvavia.autotel.R
import com.galvavia.model.area.AreaLoader
import com.galvavia.model.area.City
import com.galvavia.model.area.Province
import com.galvavia.support.TimeUtils
import com.galvavia.widget.doublelistview.DoubleListAdapter
import com.galvavia.widget.doublelistview.DoubleListView
import com.galvavia.widget.doublelistview.FilterCheckedTextView
import org.json.JSONObject
import kotlin.concurrent.thread

class AreaFilterView(context: Context) : FrameLayout(context) {

    /**
     * Built on first access, which is the setLeftList call in init, so later reads, including the
     * one on the worker thread in setSelectedData, see the same list with the extra entry at index
     * 0.
     */
    private val provinces by lazy {
        ArrayList(AreaLoader.loadProvinces()).apply {
            val province = Province(JSONObject("{\"name\":\"全国\"}"))
            add(0, province)
        }
    }

    private val doubleListView: DoubleListView<Province, City>
    private var selectedCity: City? = null
    /**
     * Receives the selection when confirm or back is clicked; the Boolean is true in both cases,
     * and the City is null if nothing has been chosen or restored yet.
     */
    private var areaCallback: ((result: Boolean, obj: City?) -> Unit)? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.layout_filter_area, this)
        val listView = findViewById<DoubleListView<Province, City>>(R.id.item_filter_child_list)

        listView.setLeftAdapter(object : DoubleListAdapter<Province>(null, context) {

            override fun getItemText(t: Province) = t.name

            override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                val dp15 = TimeUtils.convertDpToPx(context, 15)
                checkedTextView.textSize = 14.toFloat();
                checkedTextView.setPadding(dp15, dp15, dp15, dp15)
            }
        })
                .setRightAdapter(object : DoubleListAdapter<City>(null, context) {

                    override fun getItemText(t: City) = t.name

                    override fun initCheckedTextView(checkedTextView: FilterCheckedTextView) {
                        val dp25 = TimeUtils.convertDpToPx(context, 25)
                        val dp15 = TimeUtils.convertDpToPx(context, 15)
                        val dp10 = TimeUtils.convertDpToPx(context, 10)
                        checkedTextView.textSize = 14.toFloat();
                        checkedTextView.setPadding(dp25, dp15, dp25, dp10)
                        checkedTextView.setBackgroundResource(android.R.color.white)
                        checkedTextView.setTextColor(ContextCompat.getColorStateList(context, R.color.selector_tv_filter))
                    }
                })
                .setChildProvider(object : DoubleListView.ChildProvider<Province, City> {
                    // The right column is filled from the parent's own cities list, so whichever
                    // province is checked on the left decides what appears on the right.
                    override fun getChildren(parent: Province, position: Int) = parent.cities
                })
                .setSelectionListener(object : DoubleListView.SelectionListener<Province, City> {
                    override fun onSelected(parent: Province, child: City) {
                        // Only remembered here; nothing is reported until a button click passes
                        // selectedCity to areaCallback.
                        selectedCity = child
                    }
                })

        listView.setLeftList(provinces, 0)
        // Shows the cities of the index-0 entry first, matching the left column's initial position
        // 0.
        listView.setRightList(provinces[0].cities, 0)
        doubleListView = listView
        findViewById<View>(R.id.item_filter_child_confirm).setOnClickListener {
            areaCallback?.invoke(true, selectedCity)
        }
        findViewById<View>(R.id.item_filter_child_back).setOnClickListener {
            areaCallback?.invoke(true, selectedCity)
        }
    }

    fun setSelectedData(city: City?) {
        // A null city leaves the current selection and the list positions untouched.
        if (city == null) return
        selectedCity = city
        // Positions are looked up off the main thread, the list is updated on it
        thread {
            var selectedArea: Province? = null
            var provinceId = -1
            var index = 0

            // Linear search by id; provinceId holds the list index, not a province id, and stays
            // -1 when city.provinceId matches no entry.
            for (area in provinces) {
                if (city.provinceId == area.id) {
                    selectedArea = area
                    provinceId = index
                    break
                }
                index++
            }
            // Stays 0 when the province has no city list
            var cityId = 0
            val cities = selectedArea?.cities
            if (cities != null) {
                // Reset to -1 before the search so that an unmatched city can be told apart from a
                // match at index 0.
                cityId = -1
                index = 0
                for (item in cities) {
                    if (item.id == city.id) {
                        cityId = index
                        break
                    }
                    index++
                }
            }
            // post runs the block on the view's UI thread, where the list views may be changed;
            // nothing is updated if no province matched.
            post {
                if (provinceId >= 0) {
                    doubleListView.setLeftCheckedPosition(provinceId)
                    // Example: a city at position 2 in the third loaded province lands at left
                    // index 3, because 全国 occupies index 0, so this gives
                    // setLeftCheckedPosition(3) and setRightList(cities, 2).
                    doubleListView.setRightList(selectedArea?.cities, cityId)
                }
            }
        }
    }

    /**
     * Replaces any earlier callback, because only one is kept.
     */
    fun setAreaCallback(block: (result: Boolean, obj: City?) -> Unit) {
        areaCallback = block
    }
}
