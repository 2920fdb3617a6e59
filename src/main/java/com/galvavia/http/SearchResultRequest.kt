/*
 * Binds TypedResponseParser to a PagedList of INumberPoolSearchResultDisplayable, passing item to
 * the base constructor and keeping the factory in a private field.
 */
package com.galvavia.http

import com.galvavia.display.INumberPoolSearchResultDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class SearchResultRequest(factory: SearchResultFactory, item: PagedList<INumberPoolSearchResultDisplayable>) :
    TypedResponseParser<PagedList<INumberPoolSearchResultDisplayable>>(item) {
    private val factory = factory

}
