package com.galvavia.bean

import com.galvavia.display.IIntentionDisplayable
import com.galvavia.display.SectionTimeWrapper
import org.json.JSONObject

/**
 * 意向消息
 */
class IntentionMessageModel(json: JSONObject) : IIntentionDisplayable {
    /**
     * Reading section before the list has set it throws UninitializedPropertyAccessException.
     */
    private val id: String = json.optString("_id")
    override val title: String = json.optString("title")
    override val content: String = json.optString("content")
    override val status: String = json.optString("status")
    /**
     * A missing time reads as 0.
     */
    override val time: Long = json.optLong("time")
    /**
     * Set by the list before it is read.
     */
    override lateinit var section: SectionTimeWrapper<IIntentionDisplayable>

    override fun getKey(): Any = id
}
