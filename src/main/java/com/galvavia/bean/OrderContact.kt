package com.galvavia.bean

import org.json.JSONObject

/**
 * Every field is null when obj is null; none has an accessor here.
 */
class OrderContact(obj: JSONObject?) {
    private val uniqueKey: String? = obj?.r("uniqueKey")
    private val id: String? = obj?.r("id")
    private val customerId: String? = obj?.r("customerId")
    private val name: String? = obj?.r("name")
    private val receiver: String? = obj?.r("receiver")
}
