/*
 * Extension shortcuts that delegate to TimeUtils; longs below 10^12 are formatted as seconds.
 */
package com.galvavia.support

import java.util.Date

fun CharSequence.parseDate(fmt: String): Date = TimeUtils.parseDate(toString(), fmt)

fun Long.formatMillisOrSeconds(fmt: String): String = TimeUtils.formatTimestamp(this, fmt, this < 1000000000000)
