/*
 * Turns the data object handed to parseData into a CustomerStats, exposed as
 * IRateStatsDisplayable.
 */
package com.galvavia.http

import com.galvavia.bean.CustomerStats
import com.galvavia.display.IRateStatsDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class DisplayItemParser : JsonParser<IRateStatsDisplayable>() {
    override fun parseData(json: JSONObject?): IRateStatsDisplayable {
        return parseDisplayItem(json)
    }

    protected fun parseDisplayItem(json: JSONObject?): IRateStatsDisplayable {
        // Null becomes an empty JSONObject, so CustomerStats always gets a non-null object and
        // parseData never returns null.
        return CustomerStats(json?:JSONObject())
    }
}
