/*
 * Turns one JSON track record into a timeline entry. Construction parses the guest, converts the
 * ISO last-visit time to milliseconds, and builds the action label by stripping the nickname
 * prefix and passing the rest through trimViewingLabel, which also sets expired. actionText
 * repeats that check while expired is true. section is lateinit, so it must be assigned before it
 * is read.
 */
package com.galvavia.bean

import com.galvavia.display.ITimedItemDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.model.wechat.WechatVisitorAction
import com.galvavia.support.DurationFormatter

/**
 * 单个访客跟踪行为
 */
internal class VisitorTrack(b: org.json.JSONObject?) : ITimedItemDisplayable {

    private val guest: Guest? = b?.optJSONObject("guest")?.takeIf { it.length() > 0 }?.let { Guest(it) }

    private val trackId: String? = b?.optString("_id")
    private val lastAction = b?.optString("lastAction")
    private val unique: String? = b?.optString("unique")
    private val track: Boolean? = b?.optBoolean("isTrack") ?: false
    private val unread: Int? = b?.optInt("unread") ?: 0
    private val addTime: String? = b?.optString("addTime")
    private val type = b?.optString("type")
    private val employeeId = b?.optLong("employeeId")
    private val count = b?.optInt("count")
    private val lastVisitMillis: Long = b?.optString("lastVisitTime")
        ?.takeIf { it.trim().isNotEmpty() }
        ?.let { DurationFormatter.parseIsoToMillis(it) } ?: 0L

    private val action: WechatVisitorAction? = WechatVisitorAction.fromType(type)
    /**
     * Must stay declared before label: label's initialiser writes this flag through
     * trimViewingLabel, and an initialiser placed after it would overwrite that value.
     */
    private var expired: Boolean = false

    /** 去掉开头访客昵称后的行为描述 */
    private val label: String? = if (lastAction != null) {
        val nickname = this.nickname
        val plainText: String =
            if (lastAction.startsWith(nickname)) {
                lastAction.substring(nickname.length)
            } else lastAction
        this.trimViewingLabel(plainText)
    } else null

    private lateinit var mSorted: SectionTimeWrapper<ITimedItemDisplayable>

    override var section: SectionTimeWrapper<ITimedItemDisplayable>
        get() = mSorted
        set(value) {
            mSorted = value
        }

    private fun trimViewingLabel(plainText: String): String {
        var result = plainText
        // 最后访问超过5分钟时，将"正在查看"改为"查看了"
        if (System.currentTimeMillis() - lastVisitMillis > 1000 * 60 * 5) {
            expired = false
            if (result.startsWith("正在查看")) {
                result = result.replaceRange(0, "正在查看".length, "查看了")
            }
        } else {
            expired = true
        }
        return result
    }

    override val time: Long get() = lastVisitMillis
    override val nickname: String get() = guest?.getNickName() ?: ""
    override val avatarUrl: String? get() = guest?.getAvatarUrl()

    override val actionText: String get() {
        // The label is checked against the clock again only while expired is true.
        val text = label ?: return "--"
        return if (expired) this.trimViewingLabel(text) else text
    }

    override val guestId: String get() = guest?.getGuestId() ?: ""

    override val visitCount: Int get() = count ?: 1
}
