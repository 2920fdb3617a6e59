/*
 * Holds an order contact's key, ids, name and receiver, read as strings from JSON. Every field
 * stays null when the input is null.
 */
package com.galvavia.bean

import org.json.JSONObject

class OrderContact(obj: JSONObject?) {
    private val uniqueKey: String? = obj?.optString("uniqueKey")
    private val id: String? = obj?.optString("id")
    private val customerId: String? = obj?.optString("customerId")
    private val name: String? = obj?.optString("name")
    private val receiver: String? = obj?.optString("receiver")
}
