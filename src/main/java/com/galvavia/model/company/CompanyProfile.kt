package com.galvavia.model.company

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

/**
 * One follow-up of a customer as its follow list shows it (FragmentFollow): who was spoken to,
 * the follow and call states, when, the remark, how long and who followed up. The server sends
 * the texts ready to show.
 */
class CompanyProfile(json: JSONObject? = null) : BaseItem {
    var id: Long = 0
        private set
    var name: String? = null
        private set
    var state: String? = null
        private set
    var stateDetail: String? = null
        private set
    var lastTime: String? = null
        private set
    var remark: String? = null
        private set
    var duration: String? = null
        private set
    var creator: String? = null
        private set

    init {
        fromJson(json)
    }

    override fun fromJson(json: JSONObject?) {
        json ?: return
        id = json.optLong("id")
        name = json.optString("name")
        state = json.optString("state")
        stateDetail = json.optString("stateDetail")
        lastTime = json.optString("lastTime")
        remark = json.optString("remark")
        duration = json.optString("duration")
        creator = json.optString("creator")
    }
}
