package com.galvavia.autotel.base

import android.view.View
import com.galvavia.support.TimeUtils

/**
 * Shortcut for [TimeUtils.disableViewTemporarily] on this view.
 */
fun View.trackClick() = TimeUtils.disableViewTemporarily(this)
