/*
 * Parses a raw response string into a NoticeList by copying the top-level "data" array into a new
 * object with "total" set to its length.
 */
package com.galvavia.http

import com.galvavia.http.callback3.ResponseParser
import org.json.JSONObject

private object NoticeListParser : ResponseParser<NoticeList> {
    override fun parse(str: String): NoticeList {
        return parseNoticeList(str)
    }

    fun parseNoticeList(str: String): NoticeList {
        // The JSONObject constructor throws JSONException for text that is not a JSON object, and
        // parse lets it propagate.
        val obj = JSONObject(str)
        val json = JSONObject()
        val array = obj.optJSONArray("data")
        // If "data" is missing, fromJson receives an empty object; an array of three elements
        // gives a total of 3.
        if (array != null) {
            json.put("data", array)
            json.put("total", array.length())
        }
        val list = NoticeList()
        list.fromJson(json)
        return list
    }
}
