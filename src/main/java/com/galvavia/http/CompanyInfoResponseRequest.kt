/*
 * Typed response parser over a non-null page of CallRecord items that takes a CompanyInfoParser
 * and hands the list to its superclass.
 */
package com.galvavia.http

import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList

class CompanyInfoResponseRequest(
    private val companyInfoParser: CompanyInfoParser,
    item: PagedList<CallRecord>,
) : TypedResponseParser<PagedList<CallRecord>>(item)
