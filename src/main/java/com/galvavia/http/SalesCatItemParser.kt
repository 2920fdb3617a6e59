/*
 * JsonParser mapping the data object onto a CustomerDetail; null is passed through to the
 * constructor, so the result is always a CustomerDetail.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.CustomerDetail
import org.json.JSONObject

class SalesCatItemParser : JsonParser<CustomerDetail>() {
    override fun parseData(json: JSONObject?): CustomerDetail? {
        return parseSalesCatItem(json)
    }

    protected fun parseSalesCatItem(json: JSONObject?): CustomerDetail? {
        return CustomerDetail(json)
    }
}
