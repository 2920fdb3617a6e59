package com.galvavia.bean

import com.galvavia.display.IRecommendDisplayable
import org.json.JSONObject

/**
 * 推荐的快捷搜索词
 */
class QuickSearchModel : IRecommendDisplayable {
    private var id: String = ""
    override var title: String = ""
        private set

    override fun getKey(): Any = id

    override fun updateFromJson(json: JSONObject?) {
        id = json?.optString("_id") ?: ""
        title = json?.optString("title") ?: ""
    }
}
