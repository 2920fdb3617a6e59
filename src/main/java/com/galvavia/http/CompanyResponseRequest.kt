/*
 * Typed response parser over a nullable page of nullable CallRecord items that passes the given
 * list to the superclass.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList

class CompanyResponseRequest(
    private val companyParser: CompanyParser2,
    item: PagedList<CallRecord?>?,
) : TypedResponseParser<PagedList<CallRecord?>?>(item)
