/*
 * Turns each array element into a ChatMessage exposed as IDirectedMessageDisplayable; any element
 * that is not a JSON object becomes null.
 */
package com.galvavia.http

import com.galvavia.bean.ChatMessage
import com.galvavia.display.IDirectedMessageDisplayable
import com.galvavia.http.json.ObjectParser
import org.json.JSONObject

class NoticeParser : ObjectParser<IDirectedMessageDisplayable?>() {
    override fun parseItem(item: Any?): IDirectedMessageDisplayable? {
        return if (item is JSONObject) ChatMessage(item) else null
    }
}
