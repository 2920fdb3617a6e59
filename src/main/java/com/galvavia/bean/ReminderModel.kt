/*
 * Builds a reminder from one JSON object and exposes it through the reminder display interface.
 * Every field is read once in the constructor. The display getters then swap a blank title,
 * content or remarks for fixed placeholder text. The remind time is parsed once from a "yyyy-MM-dd
 * HH:mm" string into epoch milliseconds, and afterwards only the state can change, through
 * markRemindSent.
 */
package com.galvavia.bean

import com.galvavia.display.IReminderDisplayable
import com.galvavia.support.TimeUtils
import org.json.JSONObject

class ReminderModel(json: JSONObject) : IReminderDisplayable {
    private val reminderId = json.optLong("id")
    private var state = json.optInt("state")
    /**
     * A JSON null becomes an empty string here, while contactName below keeps null instead.
     */
    @JvmField val customerName: String = if (json.isNull("customerName")) "" else json.optString("customerName")
    @JvmField val phone = json.optString("phone")
    private val contactsId = json.optInt("contactsId")
    private val mRemindTime = json.optString("remindTime")
    private val mContent = json.optString("content")
    @JvmField val contactName = if (json.isNull("contactName")) null else json.optString("contactName")
    private val isDel = json.optInt("isDel")
    private val cid = json.optInt("cid")
    private val mTitle = json.optString("title")
    @JvmField val customerId = json.optLong("customerId")
    private val isRemind = json.optInt("isRemind")
    @JvmField val uniqueKey = json.optString("uniqueKey")
    private val remarks = json.optString("remarks")
    /**
     * Parsed once at construction, so reading remindTime never reparses; what an empty or
     * malformed remindTime gives depends on TimeUtils.parseDate.
     */
    private val remindTimeMillis = if (mRemindTime != null) {
        TimeUtils.parseDate(mRemindTime, "yyyy-MM-dd HH:mm").time
    } else {
        0L
    }

    override fun updateFromJson(json: JSONObject?) {
    }

    override fun getKey(): Long {
        return getId()
    }

    fun getCustomerName(): String {
        return customerName
    }

    fun getPhone(): String? {
        return phone
    }

    fun getContactName(): String? {
        return contactName
    }

    fun getCustomerId(): Long {
        return customerId
    }

    fun getUniqueKey(): String? {
        return uniqueKey
    }

    override val title: String get() {
        // Blank counts as missing: a title of "   " trims to empty and the placeholder is
        // returned.
        return mTitle?.takeIf { it.trim().isNotEmpty() } ?: "暂无标题"
    }

    override val content: String get() {
        return mContent?.takeIf { it.trim().isNotEmpty() } ?: "暂无内容"
    }

    override val remindTime: Long get() {
        return remindTimeMillis.toLong()
    }

    override val target: String get() {
        return remarks?.takeIf { it.trim().isNotEmpty() } ?: "暂无备注"
    }

    /**
     * Reports the raw state value, so after markRemindSent this reads 1.
     */
    override val repeatType: Int get() {
        return state
    }

    fun getId(): Long {
        return reminderId
    }

    fun markRemindSent() {
        state = 1
    }
}
