/*
 * Reads a possibly null JSON object once into fields and exposes three of them through
 * ITimeRangeDisplayable.
 */
package com.galvavia.bean

import com.galvavia.display.ITimeRangeDisplayable

/**
 * 访客引用
 */
internal class GuestRef(b: org.json.JSONObject?) : ITimeRangeDisplayable {
    private val guest = b?.optString("guest")
    private val uniqueKey = b?.optString("uniqueKey")
    private val objectId = b?.optString("_id")
    /**
     * optLong gives 0 for a missing key; the field is null only when the whole object is null.
     */
    private val companyId = b?.optLong("companyId")
    private val employeeId = b?.optLong("employeeId")
    private val customerId = b?.optLong("customerId")

    override val name: String? get() {
        return uniqueKey
    }

    override val startTime: Long? get() {
        return customerId
    }

    override val endTime: Long? get() {
        return companyId
    }

}
