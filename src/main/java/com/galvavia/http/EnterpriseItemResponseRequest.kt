/*
 * Typed response parser over a non-null page of IEnterpriseItemDisplayable items that takes a
 * BigDataParser along with the list it gives to the superclass.
 */
package com.galvavia.http

import com.galvavia.display.IEnterpriseItemDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class EnterpriseItemResponseRequest(
    private val bigDataParser: BigDataParser,
    item: PagedList<IEnterpriseItemDisplayable>,
) : TypedResponseParser<PagedList<IEnterpriseItemDisplayable>>(item)
