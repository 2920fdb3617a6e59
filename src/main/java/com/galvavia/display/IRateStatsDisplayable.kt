/*
 * Ten Int counters of an outcome tally, plus RateCalculator, which turns two of them into whole
 * percentages of total.
 */
package com.galvavia.display

import kotlin.math.round

interface IRateStatsDisplayable {
    val total: Int
    val success: Int
    val failed: Int
    val pending: Int
    val skipped: Int
    val retry: Int
    val hit: Int
    val miss: Int
    val ignored: Int
    val extra: Int

    object RateCalculator {
        /**
         * Rounds hit*100/total; for example, hit 2 of total 3 gives 66.67, which becomes 67, and a
         * total of 0 or less gives 0.
         */
        fun calcSuccessPercent(item: IRateStatsDisplayable): Int {
            return if (item.total > 0) {
                round(item.hit.toFloat() * 100 / item.total).toInt()
            } else 0
        }

        /**
         * Same formula with success; for example, success 1 of total 4 gives 25.
         */
        fun calcDonePercent(stats: IRateStatsDisplayable): Int {
            return if (stats.total > 0) {
                round(stats.success.toFloat() * 100 / stats.total).toInt()
            } else 0
        }
    }
}
