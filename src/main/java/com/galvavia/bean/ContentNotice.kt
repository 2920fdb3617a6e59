package com.galvavia.bean

import com.galvavia.display.ICountedEntryDisplayable
import org.json.JSONObject

/**
 * Count is 0 and text is the placeholder when obj is null.
 */
class ContentNotice(obj: JSONObject?) : ICountedEntryDisplayable {
    private val count: Int = obj?.n("count") ?: 0
    private val content: String? = obj?.r("content")
    // scaled by 1000; non-positive values mean no time
    private val time: Long? = obj?.run { q("time").takeIf { it > 0 }?.times(1000) }

    override fun getCount(): Int = count

    override fun getTime(): Long? = time

    override fun getText(): String = if (content.isNullOrEmpty()) "暂无信息" else content
}
