package com.galvavia.bean

import com.galvavia.display.IDirectedMessageDisplayable
import com.galvavia.display.MessageDirection
import com.galvavia.display.SectionTimeWrapper
import org.json.JSONObject

/**
 * Requires a non-null object; an empty "attach" object gives a null attachment.
 */
class ChatMessage(json: JSONObject) : IDirectedMessageDisplayable {
    /**
     * Reading this before setCollection throws UninitializedPropertyAccessException.
     */
    private lateinit var mCollection: SectionTimeWrapper<IDirectedMessageDisplayable>
    private val convType: String? = json.r("convType")
    private val guest: String? = json.r("guest")
    private val id: String? = json.r("_id")
    private val msgType: String? = json.r("msgType")
    private val attach: ShareUrl? = json.p("attach")?.takeIf { it.length() > 0 }?.let { ShareUrl(it) }
    private val addTime: String? = json.r("addTime")
    private val msgTimestamp: Long = json.q("msgTimestamp")
    private val body: String? = json.r("body")
    private val employeeId: Long = json.q("employeeId")
    private val companyId: Long = json.q("companyId")
    private val fromNick: String? = json.r("fromNick")
    private val fromClientType: String? = json.r("fromClientType")

    /**
     * A message without "_id" gets the key "", so such messages share one key.
     */
    override fun getKey(): Any = getId()

    override fun getTime(): Long = msgTimestamp

    /**
     * Falls back to "TEXT" when msgType is absent.
     */
    override fun getContent(): String = msgType ?: "TEXT"

    override fun getSender(): String = body ?: ""

    // robot conversations are outgoing, everything else incoming
    override fun getDirection(): MessageDirection = if (convType == "robot") MessageDirection.DirectOut else MessageDirection.DirectIn

    /**
     * Never returns null; a missing id becomes "".
     */
    fun getId() = id ?: ""

    override fun getCollection(): SectionTimeWrapper<IDirectedMessageDisplayable> = mCollection

    override fun setCollection(value: SectionTimeWrapper<IDirectedMessageDisplayable>) {
        mCollection = value
    }
}
