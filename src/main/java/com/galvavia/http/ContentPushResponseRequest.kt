/*
 * Typed response parser over a nullable page of IContentPushDisplayable items that forwards the
 * list, which may be null, to the superclass constructor.
 */
package com.galvavia.http

import com.galvavia.display.IContentPushDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class ContentPushResponseRequest(
    private val contentPushParser: ContentPushParser,
    item: PagedList<IContentPushDisplayable>?,
) : TypedResponseParser<PagedList<IContentPushDisplayable>?>(item)
