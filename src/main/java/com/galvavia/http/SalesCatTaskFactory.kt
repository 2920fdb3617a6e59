/*
 * PagedList of IRobotTaskDisplayable that parses each JSON object it is given into a SalesCatTask.
 */
package com.galvavia.http

import com.galvavia.display.IRobotTaskDisplayable
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.SalesCatTask
import org.json.JSONObject

class SalesCatTaskFactory : PagedList<IRobotTaskDisplayable>() {
    override fun parseItem(json: JSONObject): IRobotTaskDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): IRobotTaskDisplayable {
        // Created empty, then populated by fromJson before it is returned.
        val task = SalesCatTask()
        task.fromJson(json)
        return task
    }
}
