/*
 * Binds TypedResponseParser to a PagedList of IRobotDisplayable, passing item to the base
 * constructor and keeping the factory privately.
 */
package com.galvavia.http

import com.galvavia.display.IRobotDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class RobotDetailRequest(factory: RobotDetailFactory, item: PagedList<IRobotDisplayable>) :
    TypedResponseParser<PagedList<IRobotDisplayable>>(item) {
    private val factory = factory

}
