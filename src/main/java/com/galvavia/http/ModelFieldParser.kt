/*
 * Builds CompanyStats from the response's data object, passing it to the constructor even when
 * null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.stats.CompanyStats
import org.json.JSONObject

class ModelFieldParser : JsonParser<CompanyStats?>() {
    override fun parseData(data: JSONObject?): CompanyStats {
        return CompanyStats(data)
    }
}
