/*
 * Parses a raw response string into a PageList by wrapping the top-level "data" array together
 * with a computed "total".
 */
package com.galvavia.http

import com.galvavia.http.callback3.ResponseParser
import org.json.JSONObject

private object PageListParser : ResponseParser<PageList> {
    override fun parse(str: String): PageList {
        return parsePageList(str)
    }

    fun parsePageList(str: String): PageList {
        val obj = JSONObject(str)
        val json = JSONObject()
        val array = obj.optJSONArray("data")
        // When "data" is absent, nothing is copied and fromJson loads an empty object; five
        // elements give a total of 5.
        if (array != null) {
            json.put("data", array)
            json.put("total", array.length())
        }
        val pageList = PageList()
        pageList.fromJson(json)
        return pageList
    }
}
