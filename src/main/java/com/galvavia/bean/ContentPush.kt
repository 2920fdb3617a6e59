package com.galvavia.bean

import com.galvavia.display.IContentPushDisplayable
import org.json.JSONObject

/**
 * 内容推送记录
 */
class ContentPush(json: JSONObject) : IContentPushDisplayable {
    private val id: String = json.optString("_id")
    override val title: String = json.optString("title")
    override val content: String = json.optString("content")
    /**
     * A missing type or pushTime reads as 0.
     */
    override val type: Int = json.optInt("type")
    override val pushTime: Long = json.optLong("pushTime")

    /**
     * The key is the record's "_id".
     */
    override fun getKey(): Any = id
}
