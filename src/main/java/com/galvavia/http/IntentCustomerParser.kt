/*
 * ObjectParser for IntentCustomerType items taken from the top-level "data" array of the response
 * object.
 */
package com.galvavia.http

import com.galvavia.http.json.ObjectParser
import com.galvavia.model.salescat.IntentCustomerType
import org.json.JSONArray
import org.json.JSONObject

class IntentCustomerParser : ObjectParser<IntentCustomerType>() {
    override fun parseItem(o: Any?): IntentCustomerType? {
        return parseIntentCustomer(o)
    }

    protected fun parseIntentCustomer(o: Any?): IntentCustomerType? {
        // Each item must be a JSONObject; any other value, null included, makes the cast throw.
        return IntentCustomerType(o as JSONObject)
    }

    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        // Null when "data" is missing or holds a value that is not an array, for example
        // {"data":{}}.
        return if (rootJson.optJSONArray("data") != null) rootJson.optJSONArray("data") else null
    }
}
