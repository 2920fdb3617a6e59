/*
 * Maps one customer statistics JSON object onto the generic rate-stats display slots. Call and
 * connected counts fill total and success, and the other counters fill pending, skipped, retry,
 * hit and miss. The last two slots hold percentages that IRateStatsDisplayable.RateCalculator
 * computes from this same object.
 */
package com.galvavia.bean

import com.galvavia.display.IRateStatsDisplayable
import org.json.JSONObject

class CustomerStats(json: JSONObject) : IRateStatsDisplayable {
    private val id: Int = json.optInt("_id")
    private val unreadQty: Int = json.optInt("unreadQty")
    private val feeMins: Int = json.optInt("feeMins")
    private val duration: Int = json.optInt("duration")
    private val callTimes: Int = json.optInt("callTimes")
    private val throughTimes: Int = json.optInt("throughTimes")
    private val trackedQty: Int = json.optInt("trackedQty")
    private val intentNum: Int = json.optInt("intentNum")
    private val cate1: Int = json.optInt("cate_1")
    private val cate2: Int = json.optInt("cate_2")
    private val cate3: Int = json.optInt("cate_3")

    override val total: Int get() = callTimes

    override val success: Int get() = throughTimes

    /**
     * failed is fixed at 0 and is not read from the JSON.
     */
    override val failed: Int get() = 0

    override val pending: Int get() = intentNum

    override val skipped: Int get() = trackedQty

    override val retry: Int get() = unreadQty

    override val hit: Int get() = duration

    override val miss: Int get() = feeMins

    /**
     * ignored and extra are recomputed on each read, so they always follow the other getters.
     */
    override val ignored: Int get() = IRateStatsDisplayable.RateCalculator.calcSuccessPercent(this)

    override val extra: Int get() = IRateStatsDisplayable.RateCalculator.calcDonePercent(this)
}
