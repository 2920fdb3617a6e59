/*
 * PagedList of TaskTrack whose parseItem hook wraps each JSON object in a new TaskTrack through
 * parseNested.
 */
package com.galvavia.http

import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.TaskTrack
import org.json.JSONObject

class SalesStatisticFactory : PagedList<TaskTrack>() {
    override fun parseItem(json: JSONObject): TaskTrack? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): TaskTrack {
        return TaskTrack(json)
    }
}
