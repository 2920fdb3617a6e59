/*
 * Reads one company search hit from JSON and presents it through the number pool search result
 * interface. The interface slots carry company data: number is the company name, city the industry
 * text, and operator the business scope. Status holds the joined province, city and district, and
 * count holds the establishment date in milliseconds. Industries from the array are collected once
 * at construction, but the date is parsed again on every read of count.
 */
package com.galvavia.bean

import com.galvavia.display.INumberPoolSearchResultDisplayable
import com.galvavia.support.TimeUtils
import org.json.JSONObject

class SearchResultModel(json: JSONObject) : INumberPoolSearchResultDisplayable {
    private val contact = json.optString("contact")
    private val contactsCount = json.optInt("contacts_count")
    private val regState = json.optString("regstate")
    private val legalRepresentative = json.optString("lerep")
    private val contactProvince = json.optString("contactprovince")
    private val contactCity = json.optString("contactcity")
    private val domain = json.optString("dom")
    private val contactsTotal = json.optInt("contactscount")
    private val location = json.optJSONObject("location")?.let {
        Location(it)
    }
    private val registeredCapital = json.optDouble("regcap_num")
    private val province = json.optString("province")
    private val cid = json.optString("cid")
    private val mCity = json.optString("city")
    private val district = json.optString("district")
    private val entName = json.optString("entname") // 公司名称
    private val establishDate = json.optString("estdate") // 成立日期
    private val tel = json.optString("tel") // 企业座机
    private val industry = json.optString("industry") // 行业
    private val businessScope = json.optString("opscope")// 经营范围
    /**
     * Collects the industry string from each object in the industrys array and skips entries that
     * are not objects; a missing array leaves the list empty.
     */
    private val industries = kotlin.run {
        val list = mutableListOf<String>()
        val industryArray = json.optJSONArray("industrys")
        val count = industryArray?.length()?:0
        if (count > 0) {
            for (index in 0 until count) {
                val industryInfo = industryArray?.optJSONObject(index)
                if (industryInfo != null) {
                    val industry = industryInfo.optString("industry")
                    if (industry != null) {
                        list.add(industry)
                    }
                }
            }
        }
        list
    }

    override fun getKey(): Any {
        return getCid()
    }

    override val number: String get() {
        return entName ?: ""
    }

    override val city: String get() {
        // The single industry field wins; only when it is empty are the array values joined, so
        // "A" and "B" give "A、B".
        return if (industry.isNullOrEmpty()) industries.joinToString("、") else industry
    }

    override val operator: String get() {
        return businessScope ?: ""
    }

    override val status: String get() {
        // Missing parts add nothing, so province "P", city "" and district "D" give "PD".
        return "${province?:""}${mCity?:""}${district?:""}"
    }

    override val count: Long get() {
        return if (establishDate != null && establishDate.trim().isNotEmpty()) {
            TimeUtils.parseDate(establishDate, "yyyy年MM月dd日").time
        } else {
            0
        }
    }

    fun getCid(): String {
        return cid ?: ""
    }

    override fun updateFromJson(json: JSONObject?) {
    }
}
