/*
 * ObjectParser that reads the top-level "data" array and maps each item to a new SpeechTemplate.
 */
package com.galvavia.http

import com.galvavia.http.json.ObjectParser
import com.galvavia.model.salescat.SpeechTemplate
import org.json.JSONArray
import org.json.JSONObject

class SpeechTemplateParser : ObjectParser<SpeechTemplate>() {
    override fun parseItem(o: Any?): SpeechTemplate? {
        return parseSpeechTemplate(o)
    }

    protected fun parseSpeechTemplate(o: Any?): SpeechTemplate? {
        // Items that are not JSONObjects, null included, make the cast throw.
        return SpeechTemplate(o as JSONObject)
    }

    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        // Null when "data" is absent or holds a non-array value.
        return if (rootJson.optJSONArray("data") != null) rootJson.optJSONArray("data") else null
    }
}
