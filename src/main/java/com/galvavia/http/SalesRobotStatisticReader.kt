/*
 * Same mapping as SalesRobotStatisticParser: parseData returns a new SalesRobotStatistic built
 * from the data object, which may be null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.SalesRobotStatistic
import org.json.JSONObject

class SalesRobotStatisticReader : JsonParser<SalesRobotStatistic>() {
    override fun parseData(json: JSONObject?): SalesRobotStatistic? {
        return parseRobotStatistic(json)
    }

    protected fun parseRobotStatistic(json: JSONObject?): SalesRobotStatistic? {
        return SalesRobotStatistic(json)
    }
}
