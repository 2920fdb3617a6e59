/*
 * A PagedList of CallRecord; parseItem defers to parseNested, which wraps the given JSON object in
 * a new CallRecord on every call.
 */
package com.galvavia.http

import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class CompanyFactory : PagedList<CallRecord>() {
    override fun parseItem(json: JSONObject): CallRecord? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): CallRecord {
        return CallRecord(json)
    }
}
