/*
 * Turns a JSON response string into the PagedList given at construction. On success it fills and
 * returns that same instance, and otherwise returns null. parse simply forwards to parseContainer,
 * so every parse reuses and overwrites the one container.
 */
package com.galvavia.http.json

import com.galvavia.http.callback3.ResponseParser
import com.galvavia.model.paging.PagedList
import org.json.JSONException
import org.json.JSONObject

abstract class ContainerResponseParser<T>(private val container: PagedList<T>) : ResponseParser<Any?> {

    override fun parse(s: String): Any? {
        return parseContainer(s)
    }

    fun parseContainer(s: String): PagedList<T>? {
        var json: JSONObject? = null
        try {
            json = JSONObject(s)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (json != null) {
            // A missing or non-boolean success field counts as false, so the result is null; a
            // 3-element data array yields total 3 and count 3.
            if (json.optBoolean("success")) {
                val jsonArray = json.optJSONArray("data")
                if (jsonArray != null) {
                    // wrap the bare array so the container can read data, total and count
                    val container = JSONObject()
                    container.put("data", jsonArray)
                    container.put("total", jsonArray.length())
                    container.put("count", jsonArray.length())

                    this.container.fromJson(container)
                    return this.container
                }
            }
        }

        return null
    }
}
