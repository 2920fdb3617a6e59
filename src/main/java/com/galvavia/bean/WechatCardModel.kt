package com.galvavia.bean

import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.support.DurationFormatter
import com.galvavia.support.TimeUtils

/**
 * 微信名片访客模型
 */
internal class WechatCardModel(b: org.json.JSONObject?) : IWechatCardDisplayable {

    private val source = b?.r("source")
    private val interactions = b?.n("interactions") ?: 0
    private val wechatCopied = b?.l("wechatCopied") ?: false
    private val employeeId = b?.q("employeeId") ?: 0L
    private val liked = b?.l("liked") ?: false
    private val card = b?.r("card")
    private val status = b?.n("status") ?: 0
    private val objectId = b?.r("_id")
    private val companyId = b?.n("companyId") ?: 0
    private val launch = b?.n("launch") ?: 0
    private val hasPhone = b?.l("hasPhone") ?: false
    private val shared = b?.l("shared") ?: false
    private val saved = b?.l("saved") ?: false
    private val readState = b?.n("readState") ?: 0
    private val liveness = b?.n("liveness") ?: 0
    private val addTime = b?.r("addTime")
    private val emailCopied = b?.l("emailCopied") ?: false
    private val readArticle = b?.n("readArticle") ?: 0
    private val viewOfficial = b?.n("viewOfficial") ?: 0
    private val viewProduct = b?.n("viewProduct") ?: 0
    private val shareProduct = b?.n("shareProduct") ?: 0
    private val shareArticle = b?.n("shareArticle") ?: 0
    private val shareOfficial = b?.n("shareOfficial") ?: 0
    private val makeCall = b?.l("makeCall") ?: false
    private val viewAddress = b?.l("viewAddress") ?: false
    private val lastVisitTime = b?.r("lastVisitTime")

    /**
     * A missing or blank addTime gives 0 without calling the parser.
     */
    private val addTimeMillis: Long =
        addTime?.takeIf { it.trim().isNotEmpty() }?.let { DurationFormatter.parseIsoToMillis(it) } ?: 0L
    /**
     * This stays null when the value is blank, so getLastVisitMillis can fall back to the add
     * time.
     */
    private val lastVisitMillis: Long? =
        lastVisitTime?.takeIf { it.trim().isNotEmpty() }?.let { DurationFormatter.parseIsoToMillis(it) }
    private val guest: Guest? = b?.p("guest")?.let { Guest(it) }

    private var tagsCache: String? = null

    /**
     * The key is the _id value. Every model without an _id shares the key "".
     */
    override fun getKey(): Any = getId()
    override fun getNickname(): String? = guest?.getAvatarUrl()
    override fun getAvatar(): String = guest?.getNickName() ?: "--"
    override fun getOpenId(): String = liveness.toString()
    override fun getGender(): Int = status
    override fun getCardType(): Int = launch
    override fun getCardStatus(): Int = if (hasPhone) 1 else 0
    override fun getCardCount(): Int = interactions

    override fun getTime(): Long = employeeId
    override fun getRemark(): String = guest?.getGuestId() ?: ""
    fun getId(): String = objectId ?: ""
    /**
     * Prefers the last visit time, then the add time, and 0 when neither is present.
     */
    fun getLastVisitMillis(): Long = lastVisitMillis ?: addTimeMillis

    override fun getCardTitle(): String =
        TimeUtils.formatSmartDate(getLastVisitMillis()) ?: "--"

    /**
     * The tag line is built on the first call and cached for the life of the object. The order of
     * the checks decides which five tags survive the cut.
     */
    override fun getCardUrl(): String {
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
                // With 7 tags, the first five are joined by "、" and "等" is added. With no tags, an
                // empty string is cached and returned, not "--".
                append(tags.subList(0, minOf(5, tags.size)).joinToString("、"))
                append(if (tags.size > 5) "等" else "")
            }
            tagsCache = tagLine
        }
        return tagsCache ?: "--"
    }

    override fun onJsonBind(b: org.json.JSONObject) {}
}
