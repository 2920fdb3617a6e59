package com.galvavia.support

import android.content.Context
import android.telephony.TelephonyManager

/**
 * The phone's carrier, read from the SIM: the Chinese carriers by their network codes (MCC+MNC),
 * any other by the name the SIM gives.
 */
object CallUtils {
    /**
     * Codes are MCC 460 followed by the MNC. A code that is in none of these sets falls back to
     * the SIM's own name.
     */
    private val CARRIERS = mapOf(
        "中国移动" to setOf("46000", "46002", "46004", "46007", "46008"),
        "中国联通" to setOf("46001", "46006", "46009"),
        "中国电信" to setOf("46003", "46005", "46011")
    )

    /** The carrier's name, e.g. "中国移动"; "" when there is no SIM. */
    @JvmStatic
    fun getOperatorName(context: Context): String {
        // Without a telephony service the result is "".
        val manager = context.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager ?: return ""
        val code = manager.simOperator ?: ""
        // With no matching code, the SIM's name is used, or "" when there is none.
        return CARRIERS.entries.firstOrNull { code in it.value }?.key ?: manager.simOperatorName ?: ""
    }
}
