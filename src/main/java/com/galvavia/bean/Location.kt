package com.galvavia.bean

import org.json.JSONObject
import java.io.Serializable

/**
 * 号码的归属地（"location" 对象）
 */
class Location(json: JSONObject) : Serializable {
    /**
     * optString never gives null; a missing field is an empty string.
     */
    val province: String? = json.optString("province")
    val city: String? = json.optString("city")
}
