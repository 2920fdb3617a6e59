/*
 * JsonParser that builds a SalesRobotStatistic from the data object; a null object is still passed
 * to the constructor, so a result is always returned.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.SalesRobotStatistic
import org.json.JSONObject

class SalesRobotStatisticParser : JsonParser<SalesRobotStatistic>() {
    override fun parseData(json: JSONObject?): SalesRobotStatistic? {
        return parseRobotStatistic(json)
    }

    protected fun parseRobotStatistic(json: JSONObject?): SalesRobotStatistic? {
        return SalesRobotStatistic(json)
    }
}
