/*
 * A page of pending robot tasks: each item is built as a RobotPendingTask from its JSON object and
 * exposed as IRobotPendingDisplayable.
 */
package com.galvavia.http

import com.galvavia.bean.RobotPendingTask
import com.galvavia.display.IRobotPendingDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class RobotPendingParser : PagedList<IRobotPendingDisplayable?>() {
    override fun parseItem(json: JSONObject): IRobotPendingDisplayable {
        return RobotPendingTask(json)
    }
}
