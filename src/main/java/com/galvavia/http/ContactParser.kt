/*
 * A JsonParser whose parseData builds a ContentNotice from the data object; that object, possibly
 * null, is passed on as is, and the result is never null.
 */
package com.galvavia.http

import com.galvavia.bean.ContentNotice
import com.galvavia.display.ICountedEntryDisplayable
import com.galvavia.http.json.JsonParser
import org.json.JSONObject

class ContactParser : JsonParser<ICountedEntryDisplayable>() {
    override fun parseData(json: JSONObject?): ICountedEntryDisplayable {
        return parseContact(json)
    }

    protected fun parseContact(json: JSONObject?): ICountedEntryDisplayable {
        return ContentNotice(json)
    }
}
