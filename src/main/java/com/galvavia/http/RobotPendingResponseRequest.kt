/*
 * Typed response parser for pending robot tasks that reshapes the root before parsing, because
 * getData wraps the top-level "data" array with a "total" count.
 */
package com.galvavia.http

import com.galvavia.display.IRobotPendingDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class RobotPendingResponseRequest(
    private val robotPendingParser: RobotPendingParser,
    item: PagedList<IRobotPendingDisplayable>?,
) : TypedResponseParser<PagedList<IRobotPendingDisplayable>?>(item) {
    override fun getData(rootJson: JSONObject): JSONObject {
        val array = rootJson.optJSONArray("data")
        val json = JSONObject()
        json.put("data", array)
        // The total is the array's length, so a "data" array of four tasks gives a total of 4.
        json.put("total", array.length())
        return json
    }
}
