/*
 * Holds one company contact read from a JSON object and is also Serializable; fromJson is the only
 * place here that sets the fields whose setters are private.
 */
package com.galvavia.model.company

import com.galvavia.http.json.BaseItem
import org.json.JSONObject
import java.io.Serializable

class CompanyContact : BaseItem,Serializable {

    var productName:String?=null
        private set
    var tel:String?=null
    var company:String?=null
    var name:String?=null
    var cid:Long?=null
    var job:String?=null
    var province:String?=null
        private set
    var department:String?=null
    var city:String?=null
        private set
    var isNormal:Int?=null
        private set

    /**
     * A null json leaves every field null; a missing key gives an empty string for the text fields
     * and 0 for cid and isNormal.
     */
    override fun fromJson(json: JSONObject?) {
        productName = json?.optString("productName")
        tel = json?.optString("tel")
        company = json?.optString("company")
        name = json?.optString("name")
        cid = json?.optLong("cid")
        job = json?.optString("job")
        department = json?.optString("department")
        city = json?.optString("city")
        province = json?.optString("province")
        isNormal = json?.optInt("isNormal")

    }
}
