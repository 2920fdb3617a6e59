package com.galvavia.http

import com.galvavia.http.json.BaseItem
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList

/**
 * Typed parser whose result is a paged list of CallRecord.
 */
class CompanyRequest(factory: CompanyFactory, item: BaseItem) :
    TypedResponseParser<PagedList<CallRecord>>(item) {
    private val factory = factory

}
