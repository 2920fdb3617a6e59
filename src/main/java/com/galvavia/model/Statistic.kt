package com.galvavia.model

import com.galvavia.http.json.BaseItem
import org.json.b

class Statistic : BaseItem {

    var id: Double = 0.0
        private set
    var name: String? = null
        private set
    var total: Int = 0
        private set

    override fun fromJson(json: b) {
        id = json.m("id")
        name = json.r("name")
        total = json.n("total")
    }
}
