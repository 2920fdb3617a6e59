/*
 * Binds TypedResponseParser to a PagedList of IRobotTaskDisplayable, giving item to the base
 * constructor and storing the factory privately.
 */
package com.galvavia.http

import com.galvavia.display.IRobotTaskDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class SalesCatTaskRequest(factory: SalesCatTaskFactory, item: PagedList<IRobotTaskDisplayable>) :
    TypedResponseParser<PagedList<IRobotTaskDisplayable>>(item) {
    private val factory = factory

}
