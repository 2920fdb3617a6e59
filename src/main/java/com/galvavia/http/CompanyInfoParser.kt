/*
 * A page of CallRecord items, each built by passing its JSON object to the CallRecord constructor.
 */
package com.galvavia.http

import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class CompanyInfoParser : PagedList<CallRecord?>() {
    override fun parseItem(json: JSONObject): CallRecord {
        return CallRecord(json)
    }
}
