/*
 * Represents one visitor track entry and rewrites its text for display. The content loses the
 * visitor's nickname prefix. For entries older than five minutes, the present-tense viewing verb
 * is replaced with a past-tense one. Entries that are still recent are checked again on each read
 * of content, so their wording changes once they age.
 */
package com.galvavia.bean

import com.galvavia.display.IVisitorActionDisplayable
import com.galvavia.model.wechat.WechatVisitorAction
import com.galvavia.support.DurationFormatter
import com.galvavia.support.TimeUtils
import org.json.JSONObject
import java.io.Serializable

/**
 * 访客轨迹
 */
class VisitTrack(b: JSONObject?, nick: String) : IVisitorActionDisplayable, Serializable {
    /**
     * With a null object every field below is null, which gives time 0 and no content.
     */
    private val addTime = b?.optString("addTime")
    private val mContent = b?.optString("content")
    private val type = b?.optString("type")
    private val visitTime = b?.optLong("visitTime")
    private val timeMillis = addTime?.let {
        DurationFormatter.parseIsoToMillis(it)
    } ?: 0 // 先转换为毫秒
    override val action = WechatVisitorAction.fromType(type)
    /**
     * Declared before displayContent so this initializer runs first and does not overwrite the
     * value that formatContent sets.
     */
    private var isRecent = false // 是否最新的访问
    private val displayContent = mContent?.let {
        val subContent = if (it.startsWith(nick)) {
            it.substring(nick.length)
        } else {
            it
        }
        formatContent(subContent)
    }

    private fun formatContent(subContent: String): String {
        // 五分钟时间
        val timeInterval = 300000L
        val now = System.currentTimeMillis()
        // For example, content "Tom正在查看文章" with nick "Tom", added ten minutes ago, becomes "查看了文章"
        // and is not recent.
        return if (now - timeMillis > timeInterval) { //五分钟以内还算最新的记录
            isRecent = false
            if (subContent.startsWith("正在查看")) { // 历史记录动词从现在时变过去时
                subContent.replaceRange(0, "正在查看".length, "查看了").toString()
            } else {
                subContent
            }
        } else {
            isRecent = true
            subContent
        }
    }

    override val time: Long get() {
        return timeMillis
    }


    override val content: String? get() {
        var formattedContent = displayContent
        if (formattedContent != null && isRecent) {
            // Only recent entries are reformatted; once five minutes have passed, this call
            // rewrites the verb and clears isRecent.
            formattedContent = formatContent(formattedContent)
        }
        return formattedContent
    }

    override val remark: String? get() {
        return if (visitTime != null && visitTime > 0) {
            TimeUtils.formatDuration(visitTime, "小时", "分钟")
        } else {
            null
        }
    }
}
