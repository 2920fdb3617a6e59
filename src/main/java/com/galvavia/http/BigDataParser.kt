/*
 * A page of BigDataBean items, each built by passing its JSON object straight to the constructor.
 */
package com.galvavia.http

import com.galvavia.model.BigDataBean
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class BigDataParser : PagedList<BigDataBean?>() {
    override fun parseItem(json: JSONObject): BigDataBean {
        return BigDataBean(json)
    }
}
