package com.galvavia.model

import com.galvavia.http.json.BaseItem
import org.json.b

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

    override fun fromJson(json: b?) {
        name = json?.r("name")
        discountPrice = json?.r("discountPrice")
        description = json?.r("description")
        unit = json?.r("unit")
        note = json?.r("note")
        id = json?.q("id")
        defaultValue = json?.n("default")
    }
}
