/*
 * Wraps one reminder JSON object as a system notification entry. The remind time arrives in
 * seconds and is scaled to milliseconds once. Content comes from the remark, then the customer
 * name, then a formatted time plus the title. The section holder is assigned from outside and must
 * be set before it is read.
 */
package com.galvavia.bean

import com.galvavia.display.ISystemNotificationDisplayable
import com.galvavia.display.SectionTimeWrapper
import com.galvavia.support.TimeUtils
import org.json.JSONObject

open class ReminderNotice(json: JSONObject) : ISystemNotificationDisplayable {
    private val id = json.optLong("id")
    private val customerName = json.optString("customerName")
    private val phone = json.optString("phone")
    private val contactsId = json.optInt("contactsId")
    private val remindTime = json.optLong("remindTime")
    private val contactName = json.optString("contactName")
    private val isDel = json.optInt("isDel")
    private val cid = json.optString("cid")
    private val mTitle = json.optString("title")
    private val remark = json.optString("remark")
    private val isRemind = json.optInt("isRemind")
    private val uniqueKey = json.optString("uniqueKey")
    /**
     * Seconds to milliseconds, so a remindTime of 90 becomes 90000.
     */
    private val remindTimeMillis = remindTime * 1000

    override fun getKey(): Long {
        return id
    }

    override val title: String get() {
        return mTitle ?: "--"
    }

    override val content: String get() {
        // Each fallback applies only when the text before it is blank. With remark "" and
        // customerName " Acme ", the result is built around the trimmed "Acme". With both blank,
        // the result is the formatted timestamp text followed by ": " and the title.
        return remark?.takeIf { it.trim().isNotEmpty() }
            ?: customerName?.trim()?.let {
                if (it.trim().isNotEmpty()) {
                    "关于${it}的提醒"
                } else {
                    null
                }
            } ?: TimeUtils.formatTimestamp(remindTimeMillis, "MM月dd日 HH:mm的提醒") + ": ${title}"
    }

    override val level: Int get() {
        return 2
    }

    override val time: Long get() {
        return remindTimeMillis
    }

    fun getId(): Long {
        return id
    }

    override fun updateFromJson(json: JSONObject?) {
    }

    /**
     * Reading section before it has been assigned throws UninitializedPropertyAccessException.
     */
    private lateinit var mCollection: SectionTimeWrapper<ISystemNotificationDisplayable>

    override var section: SectionTimeWrapper<ISystemNotificationDisplayable>
        get() = mCollection
        set(sectionTimeWrapper) {
            mCollection = sectionTimeWrapper
        }
}
