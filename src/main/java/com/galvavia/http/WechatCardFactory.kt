/*
 * PagedList of IWechatCardDisplayable whose parseItem hook builds a WechatCardModel from each JSON
 * object via parseNested, a fresh instance per call.
 */
package com.galvavia.http

import com.galvavia.bean.WechatCardModel
import com.galvavia.display.IWechatCardDisplayable
import com.galvavia.model.paging.PagedList
import org.json.JSONObject

class WechatCardFactory : PagedList<IWechatCardDisplayable>() {
    override fun parseItem(json: JSONObject): IWechatCardDisplayable? {
        return parseNested(json)
    }

    protected fun parseNested(json: JSONObject): IWechatCardDisplayable {
        return WechatCardModel(json)
    }
}
