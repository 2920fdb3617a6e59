/*
 * PagedList of IReminderDisplayable whose parseItem hook builds a ReminderModel from each JSON
 * object through parseNested.
 */
package com.galvavia.http

import com.galvavia.bean.ReminderModel
import com.galvavia.display.IReminderDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class ReminderFactory : PagedList<IReminderDisplayable>() {
    override fun parseItem(json: JSONObject): IReminderDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): IReminderDisplayable {
        return ReminderModel(json)
    }
}
