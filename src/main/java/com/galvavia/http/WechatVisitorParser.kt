/*
 * JsonParser whose parseData wraps the data object in a WechatVisitorDetail; the object may be
 * null, and the declared result is non-null.
 */
package com.galvavia.http

import com.galvavia.bean.WechatVisitorDetail
import com.galvavia.display.IWechatVisitorDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class WechatVisitorParser : JsonParser<IWechatVisitorDisplayable>() {
    override fun parseData(json: JSONObject?): IWechatVisitorDisplayable {
        return parseWechatVisitor(json)
    }

    protected fun parseWechatVisitor(json: JSONObject?): IWechatVisitorDisplayable {
        return WechatVisitorDetail(json)
    }
}
