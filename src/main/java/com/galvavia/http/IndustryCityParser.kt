/*
 * Builds an IndustryCity from the response's data object, passing it to the constructor even when
 * null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.Reigon.IndustryCity
import org.json.JSONObject

class IndustryCityParser : JsonParser<IndustryCity?>() {
    override fun parseData(data: JSONObject?): IndustryCity {
        return IndustryCity(data)
    }
}
