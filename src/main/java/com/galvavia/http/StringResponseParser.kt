/*
 * ObjectParser that returns the items of the top-level "data" array as Strings.
 */
package com.galvavia.http

import com.galvavia.http.json.ObjectParser
import org.json.JSONArray
import org.json.JSONObject

class StringResponseParser : ObjectParser<String>() {
    override fun parseItem(o: Any?): String {
        return parseString(o)
    }

    protected fun parseString(o: Any?): String {
        // A number or object item, or null, makes this cast throw rather than convert.
        return o as String
    }

    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        return if (rootJson.optJSONArray("data") != null) rootJson.optJSONArray("data") else null
    }
}
