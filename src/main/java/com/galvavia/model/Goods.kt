/*
 * Fills a BaseItem from a JSON object, copying several text fields plus a numeric id and a default
 * count; only name, id and defaultValue can be read from outside.
 */
package com.galvavia.model

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

class Goods : BaseItem {
    var name: String? = null
        private set
    private var discountPrice: String? = null
    private var description: String? = null
    private var note: String? = null
    private var unit: String? = null
    var id: Long? = null
        private set
    var defaultValue: Int? = null
        private set

    /**
     * A null json sets every field to null; a missing key gives "" or 0 instead.
     */
    override fun fromJson(json: JSONObject?) {
        name = json?.optString("name")
        discountPrice = json?.optString("discountPrice")
        description = json?.optString("description")
        unit = json?.optString("unit")
        note = json?.optString("note")
        id = json?.optLong("id")
        defaultValue = json?.optInt("default")
    }
}
