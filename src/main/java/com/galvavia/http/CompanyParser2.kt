/*
 * A page of CallRecord items, each created empty and then filled by fromJson, rather than built by
 * the constructor as in CompanyInfoParser.
 */
package com.galvavia.http

import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class CompanyParser2 : PagedList<CallRecord?>() {
    override fun parseItem(json: JSONObject): CallRecord {
        val callRecord = CallRecord()
        callRecord.fromJson(json)
        return callRecord
    }
}
