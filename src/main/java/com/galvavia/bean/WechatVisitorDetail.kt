/*
 * Maps one visitor-detail JSON record onto IWechatVisitorDisplayable for a detail screen. Scalar
 * fields are read once with defaults, the guest becomes a GuestVisitor, and each entry of the
 * tracks array is expanded through VisitTrackList into one flat action list. The phone, contact
 * and enterprise name fields are mutable, so the setters can replace them after construction, and
 * the getters that read them return the new values. Tags, location and source are recomputed on
 * every read.
 */
package com.galvavia.bean

import com.galvavia.display.IVisitorActionDisplayable
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.support.SupportHelper

/**
 * 单个微信访客信息
 */
internal class WechatVisitorDetail(b: org.json.JSONObject?) : IWechatVisitorDisplayable {

    private val mSource = b?.optString("source")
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
    private val mPhone = b?.optString("phone")?.takeIf { it.trim().isNotEmpty() }
    private val shareProduct = b?.optInt("shareProduct") ?: 0
    private val shareArticle = b?.optInt("shareArticle") ?: 0
    private val shareOfficial = b?.optInt("shareOfficial") ?: 0
    private val makeCall = b?.optBoolean("makeCall") ?: false
    private val viewAddress = b?.optBoolean("viewAddress") ?: false

    /**
     * Declared before tracks so that avatar, which reads guest, is ready when the tracks
     * initialiser runs.
     */
    private val guest: GuestVisitor? = b?.optJSONObject("guest")?.let { GuestVisitor(it) }
    private var rawPhone = b?.optString("phone")
    private var contact = b?.optString("contact")
    private var entName = b?.optString("entname")
    private val nextGuestId = b?.optJSONObject("next")?.optJSONObject("guest")?.optString("_id")
    private val nextEmployeeId = b?.optJSONObject("next")?.optLong("employeeId")

    /**
     * Each non-null object in tracks is handed to VisitTrackList together with this visitor's
     * avatar value, and its actions are appended in array order; a missing array leaves the list
     * empty.
     */
    private val tracks: ArrayList<IVisitorActionDisplayable> = ArrayList<IVisitorActionDisplayable>().apply {
        b?.optJSONArray("tracks")?.also { ja ->
            for (i in 0 until ja.length())
                ja.optJSONObject(i)?.also {
                    addAll(VisitTrackList(it, avatar).getTracks())
                }
        }
    }

    override val sections: List<SectionTimeWrapper<IVisitorActionDisplayable>> =
        super.sections

    fun setRawPhone(phone: String?) { rawPhone = phone }
    fun setContact(contact: String?) { this.contact = contact }
    fun setEntName(name: String?) { entName = name }

    override fun getKey(): Any = getId()
    override val nickname: String? get() = guest?.getNickname()
    override val avatar: String get() = guest?.getToken() ?: ""
    override val openId: String get() = liveness.toString()
    override val followStatus: Int get() = status
    override val visitorName: String? get() = objectId
    /**
     * Returns the guest phone only when hasPhone is true; otherwise, or when there is no guest or
     * the guest phone is null, it returns the fixed placeholder.
     */
    override val phone: String get() = if (hasPhone) guest?.getPhone() ?: "未获取" else "未获取"

    /**
     * Rebuilt on each read. Count-based tags embed their count, for example readArticle 3 gives
     * 阅读文章3次, and a count of zero adds nothing.
     */
    override val tags: List<String?> get() {
        val tags = mutableListOf<String?>()
        if (shared) tags.add("转发名片")
        if (wechatCopied) tags.add("复制微信")
        if (saved) tags.add("保存电话")
        if (emailCopied) tags.add("复制邮箱")
        if (readArticle > 0) tags.add("阅读文章${readArticle}次")
        if (liked) tags.add("点赞")
        if (viewProduct > 0) tags.add("查看产品${viewProduct}次")
        if (viewOfficial > 0) tags.add("查看官网${viewOfficial}次")
        if (makeCall) tags.add("拨打电话")
        if (shareProduct > 0) tags.add("转发产品${shareProduct}次")
        if (shareArticle > 0) tags.add("转发文章${shareArticle}次")
        if (shareOfficial > 0) tags.add("转发官网${shareOfficial}次")
        if (viewAddress) tags.add("查看地址")
        if (launch > 0) tags.add("查看名片${launch}次")
        if (interactions > 0) tags.add("互动${interactions}次")
        return tags
    }

    /**
     * Maps the source key to a label; null or any unlisted value falls to the unknown-source
     * label.
     */
    override val location: String get() = when (mSource) {
        "official" -> "官网来源"
        "article" -> "文章来源"
        "product" -> "产品来源"
        "card" -> "名片来源"
        "directly" -> "直接访问"
        else -> "未知来源"
    }

    /**
     * Looks up the colleague by employeeId in the app-wide department on every read; a missing
     * department, a missing colleague or a null name gives "--".
     */
    override val source: String get() =
        SupportHelper.AppSettings.department?.findColleague(employeeId)?.getName() ?: "--"

    /**
     * Both lastVisitTime and time return employeeId, which is 0 when the key is missing.
     */
    override val lastVisitTime: Long? get() = employeeId
    override val time: Long get() = employeeId
    override val remark: String get() = guest?.getGender() ?: ""
    override val actions: List<IVisitorActionDisplayable> get() = tracks
    override val referer: String? get() = guest?.getAccid()
    override val sessionId: String? get() = nextGuestId
    /**
     * unionId, company and title return contact, rawPhone and entName, so setter changes show on
     * the next read.
     */
    override val unionId: String? get() = contact
    override val company: String? get() = rawPhone
    override val title: String? get() = entName
    fun getId(): String = objectId ?: ""

    fun onJsonBind(b: org.json.JSONObject) {}
}
