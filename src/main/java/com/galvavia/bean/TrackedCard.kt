package com.galvavia.bean

import com.galvavia.display.IBasicCardDisplayable
import com.galvavia.display.ICardPairDisplayable
import org.json.JSONObject

/**
 * An empty "card" object counts as no card, so getCard returns null.
 */
class TrackedCard(obj: JSONObject?) : ICardPairDisplayable {
    private val track: Int = obj?.optInt("track") ?: 0
    override val card: BasicCard? = obj?.optJSONObject("card")?.takeIf { it.length() > 0 }?.let { BasicCard(it) }
    private val ai: Int = obj?.optInt("ai") ?: 0

    /**
     * getPosition reads "ai" and getIndex reads "track".
     */
    override val position: Int get() = ai

    override val index: Int get() = track

}
