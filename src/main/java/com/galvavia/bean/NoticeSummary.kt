/*
 * Builds a counted notice whose time and content come from a nested "msg" object. The time is
 * parsed from an ISO string to milliseconds by DurationFormatter.
 */
package com.galvavia.bean

import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.support.DurationFormatter
import org.json.JSONObject

class NoticeSummary(obj: JSONObject?) : ICountedEntryDisplayable {
    override val count: Int = obj?.optInt("count") ?: 0
    // a blank addTime is treated as no time at all
    private val addTime: Long? = obj?.optJSONObject("msg")?.run {
        optString("addTime")?.let { if (it.trim().isNotEmpty()) DurationFormatter.parseIsoToMillis(it) else null }
    }
    /**
     * A missing "msg" object leaves content null, so text falls back to the placeholder.
     */
    private val content: String? = obj?.optJSONObject("msg")?.optString("content")


    override val time: Long? get() = addTime

    override val text: String get() = if (content.isNullOrEmpty()) "暂无信息" else content
}
