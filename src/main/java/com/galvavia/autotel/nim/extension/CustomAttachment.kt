package com.galvavia.autotel.nim.extension

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment
import org.json.JSONObject

/**
 * The app's own message attachments: sent as {"type": type, "data": packData()}.
 */
abstract class CustomAttachment(val type: Int) : MsgAttachment {

    protected abstract fun packData(): JSONObject

    /**
     * The JSON is the same whether or not the message is being sent.
     */
    override fun toJson(send: Boolean): String {
        return JSONObject().put("type", type).put("data", packData()).toString()
    }
}
