/*
 * PagedList of ISystemNotificationDisplayable; parseItem delegates to parseNested, which wraps the
 * JSON object in a ReminderNotice, a fresh one per call.
 */
package com.galvavia.http

import com.galvavia.bean.ReminderNotice
import com.galvavia.display.ISystemNotificationDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class ReminderNoticeFactory : PagedList<ISystemNotificationDisplayable>() {
    override fun parseItem(json: JSONObject): ISystemNotificationDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): ISystemNotificationDisplayable {
        return ReminderNotice(json)
    }
}
