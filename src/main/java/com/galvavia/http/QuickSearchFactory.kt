/*
 * ObjectParser that finds its items one level deeper than the top-level "data", under data.data,
 * and turns each item into a QuickSearchModel.
 */
package com.galvavia.http

import com.galvavia.bean.QuickSearchModel
import com.galvavia.display.IRecommendDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONArray
import org.json.JSONObject

class QuickSearchFactory : ObjectParser<IRecommendDisplayable>() {
    override fun parseItem(o: Any?): IRecommendDisplayable {
        return createQuickSearch(o)
    }

    override fun getDataArray(rootJson: JSONObject): JSONArray? {
        // For {"data":{"data":[a,b]}} this returns [a,b]; a missing or non-object outer "data"
        // gives null.
        return rootJson.optJSONObject("data")?.optJSONArray("data")
    }

    protected fun createQuickSearch(item: Any?): IRecommendDisplayable {
        // The model is created empty and then filled by updateFromJson; an item that is not a
        // JSONObject makes the cast below throw.
        val model = QuickSearchModel()
        model.updateFromJson(item as JSONObject)
        return model
    }
}
