/*
 * Binds TypedResponseParser to a PagedList of IWechatCardDisplayable; item is passed to the base
 * constructor and the factory kept privately.
 */
package com.galvavia.http

import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.http.json.TypedResponseParser
import com.galvavia.model.paging.PagedList

class WechatCardRequest(factory: WechatCardFactory, item: PagedList<IWechatCardDisplayable>) :
    TypedResponseParser<PagedList<IWechatCardDisplayable>>(item) {
    private val factory = factory

}
