package com.galvavia.bean

import com.galvavia.display.IBasicCardDisplayable
import com.galvavia.display.ICardPairDisplayable
import org.json.JSONObject

/**
 * An empty "card" object counts as no card, so getCard returns null.
 */
class TrackedCard(obj: JSONObject?) : ICardPairDisplayable {
    private val track: Int = obj?.n("track") ?: 0
    private val card: BasicCard? = obj?.p("card")?.takeIf { it.length() > 0 }?.let { BasicCard(it) }
    private val ai: Int = obj?.n("ai") ?: 0

    /**
     * getPosition reads "ai" and getIndex reads "track".
     */
    override fun getPosition(): Int = ai

    override fun getIndex(): Int = track

    override fun getCard(): IBasicCardDisplayable? = card
}
