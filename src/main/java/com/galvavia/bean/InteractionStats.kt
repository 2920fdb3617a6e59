/*
 * Reads a flat JSON object of integer counters once at construction and serves them to an
 * InteractionSource consumer, with any missing key reading as 0 through optInt. Single totals such
 * as visitors, visits and unread come back directly. The interaction counters and the
 * traffic-source counters are packed into fixed-order collections. The percents array is derived
 * from the interaction list, index by index in the same order.
 */
package com.galvavia.bean

import com.galvavia.display.InteractionSource

/**
 * 互动统计数据
 */
internal class InteractionStats(json: org.json.JSONObject) : InteractionSource {
    private val fromOfficial: Int = json.optInt("fromOfficial")
    private val fromArticle: Int = json.optInt("fromArticle")
    private val interactions: Int = json.optInt("interactions")
    private val shareOfficial: Int = json.optInt("shareOfficial")
    private val shareArticle: Int = json.optInt("shareArticle")
    private val getPhone: Int = json.optInt("getPhone")
    private val transCustomer: Int = json.optInt("transCustomer")
    private val fromCard: Int = json.optInt("fromCard")
    private val followed: Int = json.optInt("followed")
    private val viewArticle: Int = json.optInt("viewArticle")
    /**
     * _id is read with optInt, so an id that does not parse as a number yields 0.
     */
    private val objectId: Int = json.optInt("_id")
    private val copyEmail: Int = json.optInt("copyEmail")
    private val visitor: Int = json.optInt("visitor")
    private val shareCard: Int = json.optInt("shareCard")
    private val fromProduct: Int = json.optInt("fromProduct")
    private val shareProduct: Int = json.optInt("shareProduct")
    private val chat: Int = json.optInt("chat")
    private val makeCall: Int = json.optInt("makeCall")
    private val addContact: Int = json.optInt("addContact")
    private val copyWechat: Int = json.optInt("copyWechat")
    private val viewAddress: Int = json.optInt("viewAddress")
    private val unread: Int = json.optInt("unread")
    private val visit: Int = json.optInt("visit")
    private val viewCard: Int = json.optInt("viewCard")
    private val directly: Int = json.optInt("directly")
    private val viewOfficial: Int = json.optInt("viewOfficial")
    private val newUser: Int = json.optInt("newUser")
    private val viewProduct: Int = json.optInt("viewProduct")
    private val like: Int = json.optInt("like")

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

    override fun getCounts(): List<Int>? {
        return counts
    }

    /** 各项计数占总数的百分比 */
    private val percents = FloatArray(counts.size)
        .apply {
            // Kotlin runs initialisers in declaration order, so counts is already built here;
            // moving percents above counts would fail on counts.size. Example: counts summing to
            // 200 with viewCard 50 gives 25.0 at index 0, and a total of 0 leaves every entry 0.
            val total = counts.sum()
            forEachIndexed { i, _ ->
                this[i] = if (total > 0) counts[i].toFloat() / total * 100 else 0.0f
            }
        }

    override fun getPercents(): FloatArray? {
        return percents
    }

    /**
     * Fixed order fromCard, fromArticle, directly, fromOfficial, fromProduct; consumers index into
     * it by position.
     */
    private val sourceCounts = intArrayOf(fromCard, fromArticle, directly, fromOfficial, fromProduct)

    override fun getSourceCounts(): IntArray? {
        return sourceCounts
    }
}
