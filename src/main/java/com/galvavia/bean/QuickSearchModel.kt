package com.galvavia.bean

import com.galvavia.display.IRecommendDisplayable
import org.json.JSONObject
import java.io.Serializable

/**
 * 推荐的快捷搜索词. Serializable: the words kept travel to KeywordSearchActivity in an Intent.
 */
class QuickSearchModel : IRecommendDisplayable, Serializable {
    /**
     * Empty until updateFromJson fills it.
     */
    private var id: String = ""
    override var title: String = ""
        private set

    override fun getKey(): Any = id

    /**
     * A null json resets both fields to empty strings.
     */
    override fun updateFromJson(json: JSONObject?) {
        id = json?.optString("_id") ?: ""
        title = json?.optString("title") ?: ""
    }
}
