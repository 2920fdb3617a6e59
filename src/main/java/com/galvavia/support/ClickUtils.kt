package com.galvavia.support

import android.os.SystemClock

/**
 * Guards against repeated taps: a tap counts only once the interval since the last counted one
 * has passed.
 */
object ClickUtils {
    private const val INTERVAL = 800L
    /**
     * 0 means no tap has been counted yet, so the first tap always passes.
     */
    private var lastClick = 0L

    @JvmStatic
    fun isIntervalPassed(): Boolean {
        val now = SystemClock.elapsedRealtime()
        // A refused tap leaves lastClick unchanged, so refused taps do not restart the 800 ms
        // wait.
        if (lastClick != 0L && now - lastClick < INTERVAL) return false
        lastClick = now
        return true
    }
}
