/*
 * Binds TypedResponseParser to a PagedList of CallRecord, giving item to the base class and
 * keeping the factory privately.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList

class CompanyRequest(factory: CompanyFactory, item: PagedList<CallRecord>) :
    TypedResponseParser<PagedList<CallRecord>>(item) {
    private val factory = factory

}
