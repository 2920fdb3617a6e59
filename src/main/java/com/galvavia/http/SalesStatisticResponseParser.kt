/*
 * Turns a raw response string whose "data" is a bare array into a SalesStatisticFactory, wrapping
 * that array with a total before calling fromJson.
 */
package com.galvavia.http

import com.galvavia.http.callback3.ResponseParser
import org.json.JSONObject

class SalesStatisticResponseParser<T> : ResponseParser<SalesStatisticFactory> {
    override fun parse(rawXml: String?): SalesStatisticFactory {
        return parseSalesStatistic(rawXml)
    }

    fun parseSalesStatistic(rawXml: String?): SalesStatisticFactory {
        // A string that is not a JSON object makes this constructor throw JSONException.
        val json = JSONObject(rawXml)
        val data = JSONObject()
        val array = json.optJSONArray("data")
        // The response carries only the array, so its size is used as the total
        if (array != null) {
            data.put("data", array)
            data.put("total", array.length())
        }


        val factory =
            SalesStatisticFactory()
        factory.fromJson(data)
        return factory
    }

    companion object {
        /**
         * One shared instance; the class holds no fields, so calls do not affect each other.
         */
        val instance: SalesStatisticResponseParser<Any?> = SalesStatisticResponseParser()
    }
}
