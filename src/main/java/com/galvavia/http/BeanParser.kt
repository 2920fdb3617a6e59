/*
 * Builds a TrackedCard from the response's data object, passing it to the constructor even when
 * null.
 */
package com.galvavia.http

import com.galvavia.bean.TrackedCard
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class BeanParser : JsonParser<TrackedCard?>() {
    override fun parseData(data: JSONObject?): TrackedCard {
        return TrackedCard(data)
    }
}
