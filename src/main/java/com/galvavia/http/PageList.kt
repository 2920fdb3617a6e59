/*
 * A page of Statistic items, each created empty and then filled from its JSON object through
 * fromJson.
 */
package com.galvavia.http

import com.galvavia.model.Statistic
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class PageList : PagedList<Statistic?>() {
    override fun parseItem(json: JSONObject): Statistic {
        val statistic = Statistic()
        statistic.fromJson(json)
        return statistic
    }
}
