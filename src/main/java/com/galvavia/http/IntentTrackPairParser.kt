/*
 * Splits the data object into a Pair of NoticeSummary values, the first built from its "intent"
 * object and the second from its "track" object.
 */
package com.galvavia.http

import com.galvavia.bean.NoticeSummary
import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class IntentTrackPairParser : JsonParser<Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>>() {
    override fun parseData(json: JSONObject?): Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>? {
        return parseIntentTrackPair(json)
    }

    protected fun parseIntentTrackPair(json: JSONObject?): Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>? {
        // A null data object yields null instead of a Pair; a missing key hands null to the
        // matching NoticeSummary.
        return json?.let { Pair(NoticeSummary(it.optJSONObject("intent")), NoticeSummary(it.optJSONObject("track"))) }
    }
}
