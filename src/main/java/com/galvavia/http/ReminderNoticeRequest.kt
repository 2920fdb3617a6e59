/*
 * Binds TypedResponseParser to a PagedList of ISystemNotificationDisplayable, with item going to
 * the base constructor and the factory held privately.
 */
package com.galvavia.http

import com.galvavia.display.ISystemNotificationDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class ReminderNoticeRequest(factory: ReminderNoticeFactory, item: PagedList<ISystemNotificationDisplayable>) :
    TypedResponseParser<PagedList<ISystemNotificationDisplayable>>(item) {
    private val factory = factory

}
