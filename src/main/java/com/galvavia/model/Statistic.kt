/*
 * Reads an id, name and total from a JSON object; missing keys fall back to org.json defaults of
 * NaN, "" and 0.
 */
package com.galvavia.model

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

class Statistic : BaseItem {

    var id: Double = 0.0
        private set
    var name: String? = null
        private set
    var total: Int = 0
        private set

    override fun fromJson(json: JSONObject) {
        id = json.optDouble("id")
        name = json.optString("name")
        total = json.optInt("total")
    }
}
