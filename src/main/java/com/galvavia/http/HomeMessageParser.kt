/*
 * Reads home messages from the top-level "data" array, which is null if the key is absent or not
 * an array; elements that are not JSON objects become null.
 */
package com.galvavia.http

import com.galvavia.bean.HomeMessage
import com.galvavia.display.IMessageDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONArray
import org.json.JSONObject

class HomeMessageParser : ObjectParser<IMessageDisplayable?>() {
    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        return rootJson.optJSONArray("data")
    }

    override fun parseItem(`val`: Any?): IMessageDisplayable? {
        return if (`val` is JSONObject) HomeMessage(`val`) else null
    }
}
