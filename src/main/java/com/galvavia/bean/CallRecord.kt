/*
 * Holds one failed call entry from JSON, with name and error readable through getters.
 */
package com.galvavia.bean

import org.json.JSONObject

class CallRecord(obj: JSONObject?) {
    internal val name: String? = obj?.optString("name")
    internal val error: String? = obj?.optString("error")
    private val isCall: Boolean = obj?.optBoolean("isCall") ?: false

    fun getName() = this.name

    fun getError() = this.error
}
