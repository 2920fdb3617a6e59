package com.galvavia.bean

import com.galvavia.display.IArticleVisitorDisplayable
import org.json.JSONObject

/**
 * 文章访客：看过某篇文章的访客
 */
class ArticleVisitor(json: JSONObject) : IArticleVisitorDisplayable {
    /**
     * A missing field reads as an empty string from optString, never as null.
     */
    private val id: String = json.optString("_id")
    override val title: String = json.optString("title")
    /**
     * A var, so the item can be marked read here; missing reads as false.
     */
    override var isRead: Boolean = json.optBoolean("isRead")

    override fun getKey(): Any = id
}
