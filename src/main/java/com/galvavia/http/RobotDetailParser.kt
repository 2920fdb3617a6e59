/*
 * JsonParser building a RobotDetail from the data object, which is passed on even when null, so
 * parseData always yields a RobotDetail.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.RobotDetail
import org.json.JSONObject

class RobotDetailParser : JsonParser<RobotDetail>() {
    override fun parseData(json: JSONObject?): RobotDetail? {
        return parseRobotDetail(json)
    }

    protected fun parseRobotDetail(json: JSONObject?): RobotDetail? {
        return RobotDetail(json)
    }
}
