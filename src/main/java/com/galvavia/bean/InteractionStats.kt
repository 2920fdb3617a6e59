package com.galvavia.bean

import com.galvavia.display.InteractionSource

/**
 * 互动统计数据
 */
internal class InteractionStats(json: org.json.JSONObject) : InteractionSource {
    private val fromOfficial: Int = json.n("fromOfficial")
    private val fromArticle: Int = json.n("fromArticle")
    private val interactions: Int = json.n("interactions")
    private val shareOfficial: Int = json.n("shareOfficial")
    private val shareArticle: Int = json.n("shareArticle")
    private val getPhone: Int = json.n("getPhone")
    private val transCustomer: Int = json.n("transCustomer")
    private val fromCard: Int = json.n("fromCard")
    private val followed: Int = json.n("followed")
    private val viewArticle: Int = json.n("viewArticle")
    private val objectId: Int = json.n("_id")
    private val copyEmail: Int = json.n("copyEmail")
    private val visitor: Int = json.n("visitor")
    private val shareCard: Int = json.n("shareCard")
    private val fromProduct: Int = json.n("fromProduct")
    private val shareProduct: Int = json.n("shareProduct")
    private val chat: Int = json.n("chat")
    private val makeCall: Int = json.n("makeCall")
    private val addContact: Int = json.n("addContact")
    private val copyWechat: Int = json.n("copyWechat")
    private val viewAddress: Int = json.n("viewAddress")
    private val unread: Int = json.n("unread")
    private val visit: Int = json.n("visit")
    private val viewCard: Int = json.n("viewCard")
    private val directly: Int = json.n("directly")
    private val viewOfficial: Int = json.n("viewOfficial")
    private val newUser: Int = json.n("newUser")
    private val viewProduct: Int = json.n("viewProduct")
    private val like: Int = json.n("like")

    /** 互动行为计数 */
    private val counts = listOf(
        viewCard, chat, makeCall, viewArticle, viewProduct,
        addContact, copyWechat, like, shareCard, viewOfficial,
        viewAddress, copyEmail, shareProduct, shareOfficial, shareArticle
    )

    override fun getVisitorCount(): Int {
        return visitor
    }

    override fun getVisitCount(): Int {
        return visit
    }

    override fun getChatCount(): Int {
        return chat
    }

    override fun getPhoneCount(): Int {
        return getPhone
    }

    override fun getTransCustomerCount(): Int {
        return transCustomer
    }

    override fun getUnreadCount(): Int {
        return unread
    }

    /**
     * The same list is returned on every call. Its order is shared by index with percents, so
     * reordering counts changes both.
     */
    override fun getCounts(): List<Int>? {
        return counts
    }

    /** 各项计数占总数的百分比 */
    private val percents = FloatArray(counts.size)
        .apply {
            // This needs counts to be initialized first, so it must stay declared below counts. A
            // zero total gives all zeros instead of NaN from 0/0. For example, counts 2, 3, 5 with
            // the rest 0 give a total of 10 and 20, 30, 50.
            val total = counts.sum()
            forEachIndexed { i, _ ->
                this[i] = if (total > 0) counts[i].toFloat() / total * 100 else 0.0f
            }
        }

    override fun getPercents(): FloatArray? {
        return percents
    }

    /**
     * Callers read these by position: card, article, directly, official, product.
     */
    private val sourceCounts = intArrayOf(fromCard, fromArticle, directly, fromOfficial, fromProduct)

    override fun getSourceCounts(): IntArray? {
        return sourceCounts
    }
}
