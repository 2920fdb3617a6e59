/*
 * PagedList of ITaskPendingDisplayable whose parseItem hook turns each JSON object into a
 * SalesContact via parseNested, creating a new instance per call.
 */
package com.galvavia.http

import com.galvavia.display.ITaskPendingDisplayable
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.SalesContact
import org.json.JSONObject

class SalesContactFactory : PagedList<ITaskPendingDisplayable>() {
    override fun parseItem(json: JSONObject): ITaskPendingDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): ITaskPendingDisplayable {
        return SalesContact(json)
    }
}
