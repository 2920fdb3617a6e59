/*
 * A PagedList of CallRecord whose parseItem hook builds a CallRecord straight from the JSON object
 * through parseNested, with no null check of its own.
 */
package com.galvavia.http

import com.galvavia.model.company.CallRecord
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class CompanyDetailFactory : PagedList<CallRecord>() {
    override fun parseItem(json: JSONObject): CallRecord? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): CallRecord {
        return CallRecord(json)
    }
}
