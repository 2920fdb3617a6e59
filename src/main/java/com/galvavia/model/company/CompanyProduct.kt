/*
 * Reads one company product from a JSON object; every public setter is private, so these fields
 * change only through fromJson, and a missing string key becomes an empty string.
 */
package com.galvavia.model.company

import com.galvavia.http.json.BaseItem
import org.json.JSONObject

class CompanyProduct : BaseItem {

    var productName:String?=null
        private set
    var salePrice:String?=null
        private set
    var saleState:String?=null
        private set
    private var productId:Long?=null
    private var isDefault:Boolean = false
    var contact:String?=null
        private set

    override fun fromJson(json: JSONObject?) {
        productName = json?.optString("productName")
        salePrice = json?.optString("salePrice")
        saleState = json?.optString("saleState")
        // A missing "productId" key gives 0, not null.
        productId = json?.optLong("productId")
        isDefault = json?.optBoolean("isDefault")!!
        contact = json.optString("contact")
    }
}
