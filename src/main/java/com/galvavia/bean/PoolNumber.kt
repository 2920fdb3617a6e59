package com.galvavia.bean

import com.galvavia.display.INumberPoolDisplayable
import org.json.JSONObject

/**
 * 号码池
 */
class PoolNumber(json: JSONObject) : INumberPoolDisplayable {
    private val id: String = json.optString("_id")
    override val name: String = json.optString("name")
    override val city: String = json.optString("city")
    override val total: Long = json.optLong("total")
    override val operator: String = json.optString("operator")
    override val used: Long = json.optLong("used")
    override val status: String = json.optString("status")
    override val createTime: Long = json.optLong("createTime")

    override fun getKey(): Any = id
}
