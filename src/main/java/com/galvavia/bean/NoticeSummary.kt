package com.galvavia.bean

import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.support.DurationFormatter
import org.json.JSONObject

/**
 * Count is 0 without a source object; time and text both come from the nested "msg" object.
 */
class NoticeSummary(obj: JSONObject?) : ICountedEntryDisplayable {
    private val count: Int = obj?.n("count") ?: 0
    // a blank addTime is treated as no time at all
    private val addTime: Long? = obj?.p("msg")?.run {
        r("addTime")?.let { if (it.trim().isNotEmpty()) DurationFormatter.parseIsoToMillis(it) else null }
    }
    private val content: String? = obj?.p("msg")?.r("content")

    override fun getCount(): Int = count

    override fun getTime(): Long? = addTime

    /**
     * Null and empty content both show the placeholder text.
     */
    override fun getText(): String = if (content.isNullOrEmpty()) "暂无信息" else content
}
