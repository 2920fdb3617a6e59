/*
 * Binds TypedResponseParser to a PagedList of IReminderDisplayable; item goes to the base class
 * and the factory into a private field.
 */
package com.galvavia.http

import com.galvavia.display.IReminderDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class ReminderRequest(factory: ReminderFactory, item: PagedList<IReminderDisplayable>) :
    TypedResponseParser<PagedList<IReminderDisplayable>>(item) {
    private val factory = factory

}
