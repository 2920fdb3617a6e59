/*
 * JsonParser whose parseData wraps the data object, null or not, in a new AuditCount and returns
 * it.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.AuditCount
import org.json.JSONObject

class SalesItemParser : JsonParser<AuditCount>() {
    override fun parseData(json: JSONObject?): AuditCount? {
        return parseSalesItem(json)
    }

    protected fun parseSalesItem(json: JSONObject?): AuditCount? {
        return AuditCount(json)
    }
}
