/*
 * Extends ContainerResponseParser, typed by the element type rather than the list type, and hands
 * it the container list; the factory is kept privately.
 */
package com.galvavia.http

import com.galvavia.display.ITaskPendingDisplayable
import com.galvavia.http.json.ContainerResponseParser
import com.galvavia.model.paging.PagedList

class SalesContactRequest(factory: SalesContactFactory, container: PagedList<ITaskPendingDisplayable>) :
    ContainerResponseParser<ITaskPendingDisplayable>(container) {
    private val factory = factory

}
