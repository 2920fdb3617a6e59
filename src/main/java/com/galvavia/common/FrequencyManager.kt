package com.galvavia.common

import com.galvavia.support.SupportHelper

/**
 * The call limits that CallLimitActivity sets (AppSettings' call warning: on or off, minutes of
 * talk, number of calls), as last loaded; reload() reads them again after they change.
 */
class FrequencyManager {
    /**
     * Readable by all, set only through reload().
     */
    var isEnabled = false
        private set
    var minuteLimit = 0
        private set
    var callLimit = 0
        private set

    init {
        // The limits are loaded once, at creation; later changes need reload().
        reload()
    }

    /**
     * It must be called after the settings change, or the calls keep the old limits.
     */
    fun reload() {
        val settings = SupportHelper.AppSettings
        isEnabled = settings.isCallWarning
        minuteLimit = settings.callWarningTime
        callLimit = settings.callWarningCallCount
    }
}
