/*
 * Holds one pending robot call task read from JSON for the pending list display. Time and carrier
 * are resolved once at construction. The carrier code is matched against MobileCarrier, with
 * Unknown as the fallback. The display getters place the company name, scene name and phone into
 * the interface's slots, and the task id serves as the key.
 */
package com.galvavia.bean

import com.galvavia.display.IRobotPendingDisplayable
import com.galvavia.model.type.MobileCarrier
import com.galvavia.support.DurationFormatter
import org.json.JSONObject

class RobotPendingTask(json: JSONObject): IRobotPendingDisplayable {
    private val companyId = json.optLong("companyId")
    private val sceneName = json.optString("sceneName") // 场景名称
    private val employeeId = json.optLong("employeeId")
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
    private val timeMillis:Long = if (addTime != null && addTime.trim().isNotEmpty()) {
        DurationFormatter.parseIsoToMillis(addTime)
    } else {
        0
    }
    private val mobileCarrier = kotlin.run {
        MobileCarrier.values().find {
            it.getCode() == carrier
        }
    }?: MobileCarrier.Unknown

    override fun getKey(): Any {
        return getTask()
    }

    override val name: String get() {
        return entName ?: "--"
    }

    override val category: String get() {
        return sceneName ?: "--"
    }

    override val status: String get() {
        return tel ?: "--"
    }

    override val message: String get() {
        // Uses the province text and falls back to city only when province is null.
        var message = "${province ?: "$city"}"
        // The dash is added only after a non-blank prefix. So province "Zhejiang" with carrier
        // label "X" gives "Zhejiang-X", while an empty province gives just "X" after the trim.
        if (message.trim().isNotEmpty()) {
            message += "-"
        }
        return (message+mobileCarrier.getLabel()).trim()
    }

    override val time: Long get() {
        return timeMillis
    }

    override val priority: Int get() {
        return 0
    }

    fun getTask(): String {
        return task?: ""
    }

    override fun updateFromJson(json: JSONObject?) {
    }
}
