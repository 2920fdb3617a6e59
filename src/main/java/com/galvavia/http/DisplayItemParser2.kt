/*
 * Builds InteractionStats for display and replaces a null data object with an empty JSONObject, so
 * the constructor never receives null.
 */
package com.galvavia.http

import com.galvavia.bean.InteractionStats
import com.galvavia.display.InteractionSource
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class DisplayItemParser2 : JsonParser<InteractionSource?>() {
    override fun parseData(data: JSONObject?): InteractionSource {
        return InteractionStats(data ?: JSONObject())
    }
}
