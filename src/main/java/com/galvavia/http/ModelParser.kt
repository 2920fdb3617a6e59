/*
 * Builds a FollowUpRecord from the response's data object, which may be null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.FollowUpRecord
import org.json.JSONObject

class ModelParser : JsonParser<FollowUpRecord?>() {
    override fun parseData(data: JSONObject?): FollowUpRecord {
        return FollowUpRecord(data)
    }
}
