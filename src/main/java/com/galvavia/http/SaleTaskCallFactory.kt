/*
 * PagedList of ITaskCalledDisplayable that parses each JSON object it is given into a
 * SaleTaskCallDetail.
 */
package com.galvavia.http

import com.galvavia.display.ITaskCalledDisplayable
import com.galvavia.model.paging.PagedList
import com.galvavia.model.salescat.SaleTaskCallDetail
import org.json.JSONObject

class SaleTaskCallFactory : PagedList<ITaskCalledDisplayable>() {
    override fun parseItem(json: JSONObject): ITaskCalledDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): ITaskCalledDisplayable {
        // Built empty first, then filled by fromJson; that same instance is returned.
        val item = SaleTaskCallDetail()
        item.fromJson(json)
        return item
    }
}
