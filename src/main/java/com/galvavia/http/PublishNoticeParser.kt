/*
 * A page of published notices: each item is built as a PublishNotice from its JSON object and
 * exposed as INoticeDisplayable.
 */
package com.galvavia.http

import com.galvavia.bean.PublishNotice
import com.galvavia.display.INoticeDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class PublishNoticeParser : PagedList<INoticeDisplayable?>() {
    override fun parseItem(json: JSONObject): INoticeDisplayable {
        return PublishNotice(json)
    }
}
