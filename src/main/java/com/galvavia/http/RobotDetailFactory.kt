/*
 * PagedList of IRobotDisplayable whose parseItem narrows its return type to RobotDetail, which
 * compiles only because RobotDetail is an IRobotDisplayable.
 */
package com.galvavia.http

import com.galvavia.display.IRobotDisplayable
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.RobotDetail
import org.json.JSONObject

class RobotDetailFactory : PagedList<IRobotDisplayable>() {
    override fun parseItem(json: JSONObject): RobotDetail? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): RobotDetail {
        return RobotDetail(json)
    }
}
