package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.ImportResult
import org.json.JSONObject

class SalesCatDetailParser : JsonParser() {
    override fun parseData(json: JSONObject?): Any? {
        return parseSalesCatDetail(json)
    }

    protected fun parseSalesCatDetail(json: JSONObject?): ImportResult? {
        // Returns an ImportResult built from the payload; null is passed through unchecked.
        return ImportResult(json)
    }
}
