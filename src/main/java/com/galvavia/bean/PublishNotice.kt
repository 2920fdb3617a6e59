package com.galvavia.bean

import com.galvavia.display.INoticeDisplayable
import org.json.JSONObject

/**
 * 发布的公告
 */
class PublishNotice(json: JSONObject) : INoticeDisplayable {
    /**
     * A missing id reads as 0.
     */
    private val id: Long = json.optLong("id")
    override val title: String = json.optString("title")
    override val content: String = json.optString("content")
    override val time: Long = json.optLong("time")
    override val url: String = json.optString("url")
    override val targets: List<String> = json.optJSONArray("targets")
        ?.let { array -> (0 until array.length()).map { array.optString(it) } } ?: emptyList()

    override fun getKey(): Any = id
}
