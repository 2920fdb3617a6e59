/*
 * Turns each array element into an ArticleVisitor for display, and turns any element that is not a
 * JSON object into null.
 */
package com.galvavia.http

import com.galvavia.bean.ArticleVisitor
import com.galvavia.display.IArticleVisitorDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONObject

class ArticleVisitorParser : ObjectParser<IArticleVisitorDisplayable?>() {
    override fun parseItem(item: Any?): IArticleVisitorDisplayable? {
        return if (item is JSONObject) ArticleVisitor(item) else null
    }
}
