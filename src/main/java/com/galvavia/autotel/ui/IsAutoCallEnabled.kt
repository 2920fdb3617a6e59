/*
 * Reads the auto-call flag from SupportHelper.AppSettings on each call, so it works as a () ->
 * Boolean.
 */
package com.galvavia.autotel.ui

import com.galvavia.support.SupportHelper

internal object IsAutoCallEnabled : () -> Boolean {
    fun isAutoCallEnabled(): Boolean {
        return SupportHelper.AppSettings.isAutoCall
    }

    override fun invoke(): Boolean {
        return isAutoCallEnabled()
    }
}
