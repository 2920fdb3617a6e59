package com.galvavia.http

import com.galvavia.display.INoticeDisplayable
import com.galvavia.http.json.BaseItem
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

/**
 * Declares a paged notice result. The parser is held as a property.
 */
class PublishNoticeResponseRequest(
    private val publishNoticeParser: PublishNoticeParser,
    item: BaseItem?,
) : TypedResponseParser<PagedList<INoticeDisplayable>?>(item)
