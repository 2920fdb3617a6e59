package com.galvavia.service.record

import com.galvavia.common.TeleStorage
import org.json.JSONObject

/**
 * The recording config the server sends (RegexUpdateHandler): where the phone keeps its call
 * recordings, relative to external storage. Kept in storage so it outlives the process.
 */
class RegexLoader private constructor() {

    /**
     * A missing or empty recordPath gives null.
     */
    val recordPath: String?
        get() = config?.optString("recordPath")?.takeIf { it.isNotEmpty() }

    /**
     * The config is read from storage on every access, so a saved config takes effect at once.
     * Stored text that is not JSON throws here.
     */
    private val config: JSONObject?
        get() = TeleStorage.instance.getString(KEY, null)?.let { JSONObject(it) }

    /** A null config removes the stored one. */
    fun saveConfig(config: JSONObject?) {
        TeleStorage.instance.putString(KEY, config?.toString())
    }

    companion object {
        private const val KEY = "record_regex"
        /**
         * There is one instance, created eagerly.
         */
        private val instance = RegexLoader()

        @JvmStatic
        fun getInstance() = instance
    }
}
