/*
 * Wraps one chat message JSON object as a directed displayable item. The display side reads its
 * id, timestamp, type and body through the overridden properties, and its direction from the
 * conversation type. The section wrapper is set later by the code that groups messages, and it
 * must be assigned before it is read.
 */
package com.galvavia.bean

import com.galvavia.display.IDirectedMessageDisplayable
import com.galvavia.display.MessageDirection
import com.galvavia.display.SectionTimeWrapper
import org.json.JSONObject

class ChatMessage(json: JSONObject) : IDirectedMessageDisplayable {
    /**
     * Reading section before any assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mCollection: SectionTimeWrapper<IDirectedMessageDisplayable>
    private val convType: String? = json.optString("convType")
    private val guest: String? = json.optString("guest")
    private val id: String? = json.optString("_id")
    private val msgType: String? = json.optString("msgType")
    /**
     * An attachment exists only for a non-empty "attach" object; otherwise it stays null.
     */
    private val attach: ShareUrl? = json.optJSONObject("attach")?.takeIf { it.length() > 0 }?.let { ShareUrl(it) }
    private val addTime: String? = json.optString("addTime")
    private val msgTimestamp: Long = json.optLong("msgTimestamp")
    private val body: String? = json.optString("body")
    private val employeeId: Long = json.optLong("employeeId")
    private val companyId: Long = json.optLong("companyId")
    private val fromNick: String? = json.optString("fromNick")
    private val fromClientType: String? = json.optString("fromClientType")

    override val value: String get() = getId()

    override val time: Long get() = msgTimestamp

    /**
     * optString gives an empty string for a missing key, so "TEXT" is used only when msgType is
     * null.
     */
    override val content: String get() = msgType ?: "TEXT"

    override val sender: String get() = body ?: ""

    // robot conversations are outgoing, everything else incoming
    override val direction: MessageDirection get() = if (convType == "robot") MessageDirection.DirectOut else MessageDirection.DirectIn

    fun getId() = id ?: ""

    override var section: SectionTimeWrapper<IDirectedMessageDisplayable>
        get() = mCollection
        set(value) {
            mCollection = value
        }
}
