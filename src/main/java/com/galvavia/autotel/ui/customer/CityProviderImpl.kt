/*
 * Gives the city list for a chosen area in a two-level picker. When the area has more than one
 * city and the index is above zero, it puts a synthetic "全省" entry carrying the area's id first.
 * JSON errors give null.
 */
package com.galvavia.autotel.ui.customer

import com.galvavia.model.Reigon.Areas
import com.galvavia.model.Reigon.Cites
import com.galvavia.widget.doublelistview.DoubleListView
import org.json.JSONException
import org.json.JSONObject

internal object CityProviderImpl : DoubleListView.ChildProvider<Areas, Cites> {
    override fun getChildren(leftAdapter: Areas, i: Int): ArrayList<Cites>? {
        try {
            val cites = leftAdapter.cities
            // Example: 3 cities at i = 2 give 4 entries; at i = 0, or with one city, the list
            // returns unchanged, null included.
            return if (cites != null && cites.size > 1 && i > 0) {
                //实现在第一个位置添加一个全省的成员
                val item0 = JSONObject("{\"id\": " + leftAdapter.id + ",\"name\": \"全省\"}")
                val json = JSONObject("{ \"name\": \"" + leftAdapter.provinceName + "\"}")
                val cites1 = Cites(item0, leftAdapter)
                val ls: ArrayList<Cites> = ArrayList()
                ls.add(0, cites1)
                ls.addAll(cites)
                ls
            } else {
                cites
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        return null
    }
}
