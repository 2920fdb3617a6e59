/*
 * A PagedList of ITimedItemDisplayable whose parseItem hook turns each JSON object it is given
 * into a new VisitorTrack through parseNested.
 */
package com.galvavia.http

import com.galvavia.bean.VisitorTrack
import com.galvavia.display.ITimedItemDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class CallRecordFactory : PagedList<ITimedItemDisplayable>() {
    override fun parseItem(json: JSONObject): ITimedItemDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): ITimedItemDisplayable {
        return VisitorTrack(json)
    }
}
