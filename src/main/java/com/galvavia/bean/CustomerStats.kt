package com.galvavia.bean

import com.galvavia.display.IRateStatsDisplayable
import org.json.JSONObject

/**
 * Requires a non-null object, unlike the other beans here.
 */
class CustomerStats(json: JSONObject) : IRateStatsDisplayable {
    private val id: Int = json.n("_id")
    private val unreadQty: Int = json.n("unreadQty")
    private val feeMins: Int = json.n("feeMins")
    private val duration: Int = json.n("duration")
    private val callTimes: Int = json.n("callTimes")
    private val throughTimes: Int = json.n("throughTimes")
    private val trackedQty: Int = json.n("trackedQty")
    private val intentNum: Int = json.n("intentNum")
    private val cate1: Int = json.n("cate_1")
    private val cate2: Int = json.n("cate_2")
    private val cate3: Int = json.n("cate_3")

    override fun getTotal(): Int = callTimes

    override fun getSuccess(): Int = throughTimes

    /**
     * Always 0; this source has no failed count.
     */
    override fun getFailed(): Int = 0

    override fun getPending(): Int = intentNum

    override fun getSkipped(): Int = trackedQty

    override fun getRetry(): Int = unreadQty

    override fun getHit(): Int = duration

    override fun getMiss(): Int = feeMins

    /**
     * Recomputed on every call from this instance, not cached.
     */
    override fun getIgnored(): Int = IRateStatsDisplayable.RateCalculator.calcSuccessPercent(this)

    /**
     * Recomputed on every call from this instance, not cached.
     */
    override fun getExtra(): Int = IRateStatsDisplayable.RateCalculator.calcDonePercent(this)
}
