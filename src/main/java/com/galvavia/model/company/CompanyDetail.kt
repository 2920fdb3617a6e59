/*
 * Extends a call record with company registration details read from JSON, and adds two derived
 * views: website turns an empty string into null, and establishDateText formats the stored seconds
 * timestamp.
 */
package com.galvavia.model.company

import com.galvavia.http.json.BaseItem
import com.galvavia.support.TimeUtils
import org.json.JSONArray
import org.json.JSONObject

class CompanyDetail : CallRecord(),BaseItem{

    var address:String?=null
        private set
    var groups:String?=null
        private set
    var other:String?=null
    /**
     * Seconds since the epoch, taken from "estdate"; it is 0 both at first and when that key is
     * missing.
     */
    private var establishDate:Long? = 0
    var source:String?=null
        private set
    var registerState:String?=null
        private set
    var legalRep:String?=null
        private set
    var regCapital:String?=null
        private set
    /**
     * Raw "website" value, which is an empty string when the key is missing; read it through
     * website, which maps that case to null.
     */
    private var rawWebsite:String? = null
    var fields:ArrayList<CompanyOption>? = null
        private set

    val website:String?
        get(){
            return if(rawWebsite == "") null else rawWebsite
        }

    /**
     * Seconds are multiplied by 1000 to give a millisecond timestamp, so 1500000000 becomes
     * 1500000000000; any value of 10 or less, including the missing-key 0, gives an empty string.
     */
    val establishDateText:String
        get(){
            val date = establishDate
            if(date != null && date > 10){
                return TimeUtils.formatTimestamp(date * 1000,"yyyy年MM月dd日")
            }
            return ""
        }

    override fun fromJson(json: JSONObject) {
        // The parent fills its own fields first, and then this class adds the company fields from
        // the same object.
        super.fromJson(json)

        address = json.optString("address")
        establishDate = json.optLong("estdate")
        source = json.optString("source")
        registerState = json.optString("registerState")
        rawWebsite = json.optString("website")
        legalRep = json.optString("lerep")
        regCapital = json.optString("regcap")
        groups = json.optString("groups")
        other = json.optString("other")

        // fields is replaced with a fresh list on every call, so it is never null afterwards. If
        // the array lookup gives null, "field" is tried again as an object, and a single result becomes
        // a one-item list.
        fields = ArrayList()
        val dataArray:JSONArray? = json.optJSONArray("field")
        if(dataArray != null) {
            val len = dataArray.length()
            for (idx in 0 until len) {
                val dataObj = dataArray.optJSONObject(idx) ?: continue
                fields!!.add(CompanyOption(dataObj))
            }
        }else{
            val dataObj = json.optJSONObject("field")
            if(dataObj != null){
                fields!!.add(CompanyOption(dataObj))
            }
        }

    }
}
