package com.galvavia.http

import com.galvavia.bean.NoticeSummary
import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class IntentTrackPairParser : JsonParser() {
    override fun parseData(json: JSONObject?): Any? {
        return parseIntentTrackPair(json)
    }

    protected fun parseIntentTrackPair(json: JSONObject?): Pair<ICountedEntryDisplayable, ICountedEntryDisplayable>? {
        // First holds the "intent" entry, second the "track" entry; a null payload gives null.
        return json?.let { Pair(NoticeSummary(it.p("intent")), NoticeSummary(it.p("track"))) }
    }
}
