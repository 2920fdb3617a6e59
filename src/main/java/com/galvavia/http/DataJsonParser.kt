/*
 * Reads the top-level "data" array: getDataObject returns the root unchanged, and a "data" key
 * that is missing or not an array gives null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import org.json.JSONArray
import org.json.JSONObject

class DataJsonParser : JsonParser<JSONArray?>() {
    override fun parseData(data: JSONObject?): JSONArray? {
        return data?.optJSONArray("data")
    }

    override fun getDataObject(json: JSONObject): JSONObject {
        return json
    }
}
