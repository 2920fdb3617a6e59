/*
 * Parses number-pool entries from the top-level "data" array into PoolNumber items; the array is
 * null when "data" is absent or not an array, and elements that are not objects become null.
 */
package com.galvavia.http

import com.galvavia.bean.PoolNumber
import com.galvavia.display.INumberPoolDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONArray
import org.json.JSONObject

class NumberPoolParser : ObjectParser<INumberPoolDisplayable?>() {
    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        return rootJson.optJSONArray("data")
    }

    override fun parseItem(item: Any?): INumberPoolDisplayable? {
        return if (item is JSONObject) PoolNumber(item) else null
    }
}
