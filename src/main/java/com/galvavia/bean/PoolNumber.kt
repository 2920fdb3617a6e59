package com.galvavia.bean

import com.galvavia.display.INumberPoolDetailDisplayable
import org.json.JSONObject
import java.io.Serializable

/**
 * 号码池: a saved search. Serializable, as the list hands it to NumberPoolDetailActivity; region is
 * the saved record itself, which the detail screen edits and saves back whole.
 */
class PoolNumber(json: JSONObject) : INumberPoolDetailDisplayable, Serializable {
    /**
     * The key is the record's "_id".
     */
    private val id: String = json.optString("_id")
    override val name: String = json.optString("name")
    override val city: String = json.optString("city")
    /**
     * A missing total or used reads as 0.
     */
    override val total: Long = json.optLong("total")
    override val operator: String = json.optString("operator")
    override val used: Long = json.optLong("used")
    override val status: String = json.optString("status")
    override val createTime: Long = json.optLong("createTime")
    /** The keyword the pool was searched with. */
    override val number: String = json.optString("queryWord")
    /** The labels of the search's filters (queryName: [{"label": ...}]). */
    override val numbers: List<String> = json.optJSONArray("queryName")?.let { labels ->
        (0 until labels.length()).mapNotNull { labels.optJSONObject(it)?.optString("label") }
    } ?: emptyList()
    /**
     * The full JSON text as received, including fields not read into this class.
     */
    override val region: String = json.toString()

    override fun getKey(): Any = id
}
