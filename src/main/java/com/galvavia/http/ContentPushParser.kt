/*
 * A page of content pushes for display: each item is built as a ContentPush from its JSON object
 * and exposed as IContentPushDisplayable.
 */
package com.galvavia.http

import com.galvavia.bean.ContentPush
import com.galvavia.display.IContentPushDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class ContentPushParser : PagedList<IContentPushDisplayable?>() {
    override fun parseItem(json: JSONObject): IContentPushDisplayable {
        return ContentPush(json)
    }
}
