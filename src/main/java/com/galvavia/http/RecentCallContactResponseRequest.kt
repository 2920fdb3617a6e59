/*
 * Typed response parser over a nullable page of IContactRecordDisplayable items that takes a
 * RecentCallContactParser2 and forwards the given list to the superclass.
 */
package com.galvavia.http

import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class RecentCallContactResponseRequest(
    private val recentCallContactParser: RecentCallContactParser2,
    item: PagedList<IContactRecordDisplayable>?,
) : TypedResponseParser<PagedList<IContactRecordDisplayable>?>(item)
