/*
 * Binds TypedResponseParser to a PagedList of ITimedItemDisplayable, handing the given list to the
 * base constructor and keeping the factory in a private field.
 */
package com.galvavia.http

import com.galvavia.display.ITimedItemDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class CallRecordRequest(factory: CallRecordFactory, item: PagedList<ITimedItemDisplayable>) :
    TypedResponseParser<PagedList<ITimedItemDisplayable>>(item) {
    private val factory = factory

}
