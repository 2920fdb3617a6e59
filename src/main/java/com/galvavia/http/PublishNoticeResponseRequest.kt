/*
 * Typed response parser over a nullable page of INoticeDisplayable items that forwards the given
 * list, which may be null, to the superclass constructor.
 */
package com.galvavia.http

import com.galvavia.display.INoticeDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class PublishNoticeResponseRequest(
    private val publishNoticeParser: PublishNoticeParser,
    item: PagedList<INoticeDisplayable>?,
) : TypedResponseParser<PagedList<INoticeDisplayable>?>(item)
