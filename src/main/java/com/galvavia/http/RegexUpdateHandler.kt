/*
 * When onData gets the result, stores it as the regex configuration through RegexLoader and then
 * sends its JSON text out in a broadcast.
 */
package com.galvavia.http

import android.content.Intent
import com.galvavia.common.BaseApplication
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.json.JsonResultCallback
import com.galvavia.service.record.RegexLoader
import org.json.JSONObject

class RegexUpdateHandler(
    private val callback: RequestListener,
    it: RequestListener,
) : JsonResultCallback(it) {
    override fun onData(data: JSONObject?) {
        RegexLoader.getInstance().saveConfig(data)
        val broadcast = Intent("com.galvavia.telcore.UPDATE_REGEX")
        broadcast.putExtra("regex", data?.toString())
        // Only receivers that hold the named permission get this broadcast, and the "regex" extra
        // is null when data is null.
        BaseApplication.getInstance().sendBroadcast(broadcast, "com.galvavia.autotel.permission.CORE_TASK")
    }
}
