/*
 * Builds a StatsOverview from the response's data object, which may be null when passed in.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.stats.StatsOverview
import org.json.JSONObject

class DefaultModelParser : JsonParser<StatsOverview?>() {
    override fun parseData(data: JSONObject?): StatsOverview {
        return StatsOverview(data)
    }
}
