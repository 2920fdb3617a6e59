/*
 * A page of intention messages: each item is built as an IntentionMessageModel from its JSON
 * object and exposed as IIntentionDisplayable.
 */
package com.galvavia.http

import com.galvavia.bean.IntentionMessageModel
import com.galvavia.display.IIntentionDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class IntentionParser : PagedList<IIntentionDisplayable?>() {
    override fun parseItem(json: JSONObject): IIntentionDisplayable {
        return IntentionMessageModel(json)
    }
}
