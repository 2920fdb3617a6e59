/*
 * Typed response parser over a nullable page of nullable IIntentionDisplayable items that forwards
 * the given list to the superclass.
 */
package com.galvavia.http

import com.galvavia.display.IIntentionDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class IntentionResponseRequest(
    private val intentionParser: IntentionParser,
    item: PagedList<IIntentionDisplayable?>?,
) : TypedResponseParser<PagedList<IIntentionDisplayable?>?>(item)
