/*
 * Turns one robot call record from JSON into a contact-record display item. At construction, the
 * add time is parsed from ISO text into milliseconds and the numeric state is matched to a
 * ContactState. After that the getters only return stored values or fixed defaults, and the record
 * is keyed by its cid string.
 */
package com.galvavia.bean

import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.model.type.ContactState
import com.galvavia.support.DurationFormatter
import org.json.JSONObject

class RobotIntercutRecord(json: JSONObject) : IContactRecordDisplayable {
    private val mState = json.optInt("state")
    private val employeeId = json.optLong("employeeId")
    private val companyId = json.optLong("companyId")
    private val contact = json.optString("contact")
    private val province = json.optString("province")
    private val scene = json.optLong("scene")
    private val cid = json.optString("cid")
    private val city = json.optString("city")
    private val addTime = json.optString("addTime")
    private val tel = json.optString("tel")
    private val entName = json.optString("entname")
    private val task = json.optString("task")
    private val carrier = json.optInt("carrier") // 运营商
    /**
     * A blank or missing addTime gives 0 without calling the parser.
     */
    private val timeMillis:Long = if (addTime != null && addTime.trim().isNotEmpty()) {
        DurationFormatter.parseIsoToMillis(addTime)
    } else {
        0
    }
    /**
     * Matches by string, so state 3 is compared as "3" against each code; with no match the record
     * falls back to ContactStateCallLimit.
     */
    private val contactState = kotlin.run {
        ContactState.values().find {
            it.code == mState.toString()
        }
    }?: ContactState.ContactStateCallLimit

    override fun getKey(): Any {
        return getCid()
    }

    override val name: String get() {
        return entName ?: "--"
    }

    override val contactName: String get() {
        return contact ?: "--"
    }

    override val isConnected: Boolean get() {
        return true
    }

    override val phoneNumber: String get() {
        return tel ?: "--"
    }

    override val time: Long get() {
        return timeMillis
    }

    override val followId: Long get() {
        return 0
    }

    /**
     * A cid that is not a whole number, including an empty one, yields 0.
     */
    override val customerId: Long get() = cid.toLongOrNull() ?: 0

    fun getCid(): String {
        return cid ?: ""
    }

    override val state: ContactState get() {
        return contactState
    }

    override fun updateFromJson(json: JSONObject?) {
    }
}
