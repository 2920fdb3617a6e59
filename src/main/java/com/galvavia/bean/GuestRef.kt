package com.galvavia.bean

import com.galvavia.display.ITimeRangeDisplayable

/**
 * 访客引用
 */
internal class GuestRef(b: org.json.JSONObject?) : ITimeRangeDisplayable {
    /**
     * Every field is null when b is null, and the getters pass those nulls through.
     */
    private val guest = b?.r("guest")
    private val uniqueKey = b?.r("uniqueKey")
    private val objectId = b?.r("_id")
    private val companyId = b?.q("companyId")
    private val employeeId = b?.q("employeeId")
    private val customerId = b?.q("customerId")

    override fun getName(): String? {
        return uniqueKey
    }

    override fun getStartTime(): Long? {
        return customerId
    }

    override fun getEndTime(): Long? {
        return companyId
    }

}
