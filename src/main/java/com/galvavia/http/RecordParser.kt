/*
 * JsonParser whose parseData wraps the data object, possibly null, in a new BatchResult, so the
 * result is always a BatchResult even for null input.
 */
package com.galvavia.http

import com.galvavia.bean.BatchResult
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class RecordParser : JsonParser<BatchResult>() {
    override fun parseData(json: JSONObject?): BatchResult? {
        return parseRecord(json)
    }

    protected fun parseRecord(json: JSONObject?): BatchResult? {
        return BatchResult(json)
    }
}
