/*
 * One succeeded batch entry with string ids and a numeric customerId that defaults to 0.
 */
package com.galvavia.bean

import org.json.JSONObject

class SuccessItem(obj: JSONObject?) {
    private val id: String? = obj?.optString("_id")
    private val uniqueKey: String? = obj?.optString("uniqueKey")
    private val customerId: Long = obj?.optLong("customerId") ?: 0
}
