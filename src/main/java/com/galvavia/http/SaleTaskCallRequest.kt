/*
 * Binds TypedResponseParser to a PagedList of ITaskCalledDisplayable; the item reaches the base
 * constructor and the factory a private field.
 */
package com.galvavia.http

import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class SaleTaskCallRequest(factory: SaleTaskCallFactory, item: PagedList<ITaskCalledDisplayable>) :
    TypedResponseParser<PagedList<ITaskCalledDisplayable>>(item) {
    private val factory = factory

}
