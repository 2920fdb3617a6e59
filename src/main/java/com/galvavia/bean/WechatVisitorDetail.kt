package com.galvavia.bean

import com.galvavia.display.IVisitorActionDisplayable
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.support.SupportHelper

/**
 * 单个微信访客信息
 */
internal class WechatVisitorDetail(b: org.json.JSONObject?) : IWechatVisitorDisplayable {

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
    /**
     * A blank phone becomes null here. rawPhone below keeps the value unfiltered.
     */
    private val phone = b?.r("phone")?.takeIf { it.trim().isNotEmpty() }
    private val shareProduct = b?.n("shareProduct") ?: 0
    private val shareArticle = b?.n("shareArticle") ?: 0
    private val shareOfficial = b?.n("shareOfficial") ?: 0
    private val makeCall = b?.l("makeCall") ?: false
    private val viewAddress = b?.l("viewAddress") ?: false

    private val guest: GuestVisitor? = b?.p("guest")?.let { GuestVisitor(it) }
    /**
     * These three values can be replaced later through the setters, and the getters return the
     * latest value.
     */
    private var rawPhone = b?.r("phone")
    private var contact = b?.r("contact")
    private var entName = b?.r("entname")
    /**
     * This is null when next, next.guest or its _id is missing.
     */
    private val nextGuestId = b?.p("next")?.p("guest")?.r("_id")
    private val nextEmployeeId = b?.p("next")?.q("employeeId")

    /**
     * This must stay after guest, because getAvatar reads guest while the list is being filled.
     * Null array elements are skipped. Each element may add several actions.
     */
    private val tracks: ArrayList<IVisitorActionDisplayable> = ArrayList<IVisitorActionDisplayable>().apply {
        b?.o("tracks")?.also { ja ->
            for (i in 0 until ja.a())
                ja.i(i)?.also {
                    addAll(VisitTrackList(it, getAvatar()).getTracks())
                }
        }
    }

    /**
     * The builder gets this before the constructor finishes, so any property declared below this
     * line would still be null when it is read.
     */
    private val sections: List<SectionTimeWrapper<IVisitorActionDisplayable>> =
        IWechatVisitorDisplayable.SectionBuilder.buildSections(this)

    fun setRawPhone(phone: String?) { rawPhone = phone }
    fun setContact(contact: String?) { this.contact = contact }
    fun setEntName(name: String?) { entName = name }

    override fun getKey(): Any = getId()
    override fun getNickname(): String? = guest?.getNickname()
    override fun getAvatar(): String = guest?.getToken() ?: ""
    override fun getOpenId(): String = liveness.toString()
    override fun getGender(): Int = status
    override fun getVisitorName(): String? = objectId
    /**
     * Returns "未获取" whenever hasPhone is false, even if guest has a phone.
     */
    override fun getPhone(): String = if (hasPhone) guest?.getPhone() ?: "未获取" else "未获取"

    /**
     * A new list is built on each call. Counters carry their value, for example readArticle = 3
     * gives "阅读文章3次".
     */
    override fun getTags(): List<String?> {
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
     * A null source or any unlisted source maps to "未知来源".
     */
    override fun getLocation(): String = when (source) {
        "official" -> "官网来源"
        "article" -> "文章来源"
        "product" -> "产品来源"
        "card" -> "名片来源"
        "directly" -> "直接访问"
        else -> "未知来源"
    }

    /**
     * Returns "--" when there is no department or no colleague matches employeeId. employeeId is 0
     * when it is missing.
     */
    override fun getSource(): String =
        SupportHelper.AppSettings.getDepartment()?.findColleague(employeeId)?.getName() ?: "--"

    override fun getLastVisitTime(): Long? = employeeId
    override fun getTime(): Long = employeeId
    override fun getRemark(): String = guest?.getGender() ?: ""
    override fun getActions(): List<IVisitorActionDisplayable> = tracks
    override fun getSections(): List<SectionTimeWrapper<IVisitorActionDisplayable>>? = sections
    override fun getReferer(): String? = guest?.getAccid()
    override fun getSessionId(): String? = nextGuestId
    override fun getUnionId(): String? = contact
    override fun getCompany(): String? = rawPhone
    override fun getTitle(): String? = entName
    fun getId(): String = objectId ?: ""

    override fun onJsonBind(b: org.json.JSONObject) {}
}
