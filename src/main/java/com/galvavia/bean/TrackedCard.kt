/*
 * Pairs a BasicCard with two counters read from JSON for card display. The card is built only from
 * a non-empty "card" object and is null otherwise.
 */
package com.galvavia.bean

import com.galvavia.display.IBasicCardDisplayable
import com.galvavia.display.ICardPairDisplayable
import org.json.JSONObject

class TrackedCard(obj: JSONObject?) : ICardPairDisplayable {
    private val track: Int = obj?.optInt("track") ?: 0
    override val card: BasicCard? = obj?.optJSONObject("card")?.takeIf { it.length() > 0 }?.let { BasicCard(it) }
    private val ai: Int = obj?.optInt("ai") ?: 0

    /**
     * aiCallCount reads "ai" and readCount reads "track".
     */
    override val aiCallCount: Int get() = ai

    override val readCount: Int get() = track

}
