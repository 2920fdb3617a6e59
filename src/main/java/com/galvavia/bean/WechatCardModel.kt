/*
 * Maps one card-visitor JSON record onto IWechatCardDisplayable for a list item. Every field is
 * read once, with a default when the object or key is absent, and the two ISO timestamps become
 * epoch milliseconds. Each displayable property returns the raw field its getter names, for
 * example nickname returns the guest avatar URL and time returns employeeId, so check the getter
 * before relying on a property name. cardUrl builds a tag summary from the boolean and count
 * fields on first read and caches it.
 */
package com.galvavia.bean

import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.support.DurationFormatter
import com.galvavia.support.TimeUtils

/**
 * 微信名片访客模型
 */
internal class WechatCardModel(b: org.json.JSONObject?) : IWechatCardDisplayable {

    private val source = b?.optString("source")
    private val interactions = b?.optInt("interactions") ?: 0
    private val wechatCopied = b?.optBoolean("wechatCopied") ?: false
    private val employeeId = b?.optLong("employeeId") ?: 0L
    private val liked = b?.optBoolean("liked") ?: false
    private val card = b?.optString("card")
    private val status = b?.optInt("status") ?: 0
    private val objectId = b?.optString("_id")
    private val companyId = b?.optInt("companyId") ?: 0
    private val launch = b?.optInt("launch") ?: 0
    private val hasPhone = b?.optBoolean("hasPhone") ?: false
    private val shared = b?.optBoolean("shared") ?: false
    private val saved = b?.optBoolean("saved") ?: false
    private val readState = b?.optInt("readState") ?: 0
    private val liveness = b?.optInt("liveness") ?: 0
    private val addTime = b?.optString("addTime")
    private val emailCopied = b?.optBoolean("emailCopied") ?: false
    private val readArticle = b?.optInt("readArticle") ?: 0
    private val viewOfficial = b?.optInt("viewOfficial") ?: 0
    private val viewProduct = b?.optInt("viewProduct") ?: 0
    private val shareProduct = b?.optInt("shareProduct") ?: 0
    private val shareArticle = b?.optInt("shareArticle") ?: 0
    private val shareOfficial = b?.optInt("shareOfficial") ?: 0
    private val makeCall = b?.optBoolean("makeCall") ?: false
    private val viewAddress = b?.optBoolean("viewAddress") ?: false
    private val lastVisitTime = b?.optString("lastVisitTime")

    /**
     * A missing or blank addTime gives 0; this value is the fallback for getLastVisitMillis when
     * lastVisitTime is absent.
     */
    private val addTimeMillis: Long =
        addTime?.takeIf { it.trim().isNotEmpty() }?.let { DurationFormatter.parseIsoToMillis(it) } ?: 0L
    /**
     * Kept nullable so getLastVisitMillis can tell an absent last visit from a parsed one.
     */
    private val lastVisitMillis: Long? =
        lastVisitTime?.takeIf { it.trim().isNotEmpty() }?.let { DurationFormatter.parseIsoToMillis(it) }
    /**
     * Unlike VisitorTrack, an empty guest object still builds a Guest here.
     */
    private val guest: Guest? = b?.optJSONObject("guest")?.let { Guest(it) }

    private var tagsCache: String? = null

    override fun getKey(): Any = getId()
    override val nickname: String? get() = guest?.getAvatarUrl()
    override val avatar: String get() = guest?.getNickName() ?: "--"
    override val openId: String get() = liveness.toString()
    override val followStatus: Int get() = status
    override val cardType: Int get() = launch
    override val cardStatus: Int get() = if (hasPhone) 1 else 0
    override val cardCount: Int get() = interactions

    override val time: Long get() = employeeId
    override val remark: String get() = guest?.getGuestId() ?: ""
    fun getId(): String = objectId ?: ""
    /**
     * Example: with no lastVisitTime and addTime parsed to 1000, this returns 1000; with both
     * missing it returns 0.
     */
    fun getLastVisitMillis(): Long = lastVisitMillis ?: addTimeMillis

    /**
     * Falls back to "--" when formatSmartDate returns null.
     */
    override val cardTitle: String get() =
        TimeUtils.formatSmartDate(getLastVisitMillis()) ?: "--"

    override val cardUrl: String get() {
        // The tag line is built on first read and reused; all its inputs are vals, so the cached
        // text stays valid.
        if (tagsCache == null) {
            val tags = mutableListOf<String>()
            if (shared) tags.add("转发名片")
            if (makeCall) tags.add("拨打电话")
            if (shareProduct > 0) tags.add("转发产品")
            if (wechatCopied) tags.add("复制微信")
            if (shareArticle > 0) tags.add("转发文章")
            if (shareOfficial > 0) tags.add("转发官网")
            if (saved) tags.add("保存电话")
            if (emailCopied) tags.add("复制邮箱")
            if (readArticle > 0) tags.add("阅读文章")
            if (liked) tags.add("点赞")
            if (viewProduct > 0) tags.add("查看产品")
            if (viewOfficial > 0) tags.add("查看官网")
            if (viewAddress) tags.add("查看地址")
            if (launch > 0) tags.add("查看名片")
            // 最多显示5个标签，超出时追加“等”
            val tagLine = buildString {
                append(tags.subList(0, minOf(5, tags.size)).joinToString("、"))
                append(if (tags.size > 5) "等" else "")
            }
            tagsCache = tagLine
        }
        return tagsCache ?: "--"
    }

    fun onJsonBind(b: org.json.JSONObject) {}
}
