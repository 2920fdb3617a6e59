package com.galvavia.bean

import com.galvavia.display.IMessageDisplayable
import org.json.JSONObject

/**
 * 首页消息
 */
class HomeMessage(json: JSONObject) : IMessageDisplayable {
    /**
     * The key is the record's "_id".
     */
    private val id: String = json.optString("_id")
    override val type: Int = json.optInt("type")
    override val content: String = json.optString("content")
    override val sender: String = json.optString("sender")
    /**
     * The time is kept as the server's text and is never parsed.
     */
    override val time: String = json.optString("time")

    override fun getKey(): Any = id
}
