/*
 * Typed response parser over a nullable page of IContactRecordDisplayable items that hands the
 * list argument, which may be null, to the superclass constructor.
 */
package com.galvavia.http

import com.galvavia.display.IContactRecordDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class ContactRecordResponseRequest(
    private val contactRecordParser: ContactRecordParser,
    item: PagedList<IContactRecordDisplayable>?,
) : TypedResponseParser<PagedList<IContactRecordDisplayable>?>(item)
