package com.galvavia.support

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * The server's ISO 8601 times (e.g. 2019-03-12T08:31:25.000Z, in UTC) read and shown in local
 * time, and durations in seconds shown as minutes and seconds.
 */
object DurationFormatter {
    /**
     * Tried in order: first with milliseconds, then without.
     */
    private val isoPatterns = arrayOf("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'")

    /** The time in milliseconds, or 0 when the text is empty or no ISO time. */
    @JvmStatic
    fun parseIsoToMillis(iso: String?): Long {
        if (iso.isNullOrBlank()) return 0L
        for (pattern in isoPatterns) {
            try {
                // A new format on each call means no SimpleDateFormat is shared between threads.
                // The zone is set to UTC because 'Z' is a literal here and is not read as a zone.
                return SimpleDateFormat(pattern, Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
                        .parse(iso.trim()).time
            } catch (e: ParseException) {
            }
        }
        return 0L
    }

    /** The ISO time as local "yyyy-MM-dd HH:mm", or "--" when there is none. */
    @JvmStatic
    fun formatIsoTime(iso: String?): String {
        val millis = parseIsoToMillis(iso)
        // Shown in the device's default zone. A result of 0 (unparsed) shows as "--".
        return if (millis > 0) SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date(millis)) else "--"
    }

    /** Seconds as "mm:ss", e.g. 75 gives "01:15". */
    @JvmStatic
    fun format(seconds: Long): String = String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)
}
