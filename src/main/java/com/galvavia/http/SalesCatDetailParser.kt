/*
 * JsonParser whose parseData returns a new ImportResult built from the data object, handing the
 * object over unchecked even when it is null.
 */
package com.galvavia.http

import com.galvavia.http.json.JsonParser
import com.galvavia.model.salescat.ImportResult
import org.json.JSONObject

class SalesCatDetailParser : JsonParser<ImportResult>() {
    override fun parseData(json: JSONObject?): ImportResult? {
        return parseSalesCatDetail(json)
    }

    protected fun parseSalesCatDetail(json: JSONObject?): ImportResult? {
        return ImportResult(json)
    }
}
