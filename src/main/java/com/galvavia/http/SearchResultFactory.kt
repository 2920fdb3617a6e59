/*
 * PagedList of INumberPoolSearchResultDisplayable; parseItem delegates to parseNested, which
 * builds a SearchResultModel from the JSON object, one new instance per item.
 */
package com.galvavia.http

import com.galvavia.bean.SearchResultModel
import com.galvavia.display.INumberPoolSearchResultDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class SearchResultFactory : PagedList<INumberPoolSearchResultDisplayable>() {
    override fun parseItem(json: JSONObject): INumberPoolSearchResultDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): INumberPoolSearchResultDisplayable {
        return SearchResultModel(json)
    }
}
