/*
 * A counted notice entry that shows a fixed placeholder when content is null or empty.
 */
package com.galvavia.bean

import com.galvavia.display.ICountedEntryDisplayable
import org.json.JSONObject

class ContentNotice(obj: JSONObject?) : ICountedEntryDisplayable {
    /**
     * A null input gives count 0, a null time and the placeholder text.
     */
    override val count: Int = obj?.optInt("count") ?: 0
    private val content: String? = obj?.optString("content")
    // scaled by 1000; non-positive values mean no time
    override val time: Long? = obj?.run { optLong("time").takeIf { it > 0 }?.times(1000) }

    override val text: String get() = if (content.isNullOrEmpty()) "暂无信息" else content
}
