/*
 * Result callback whose onData discards the parsed data; only the second listener argument reaches
 * JsonResultCallback.
 */
package com.galvavia.http

import com.galvavia.http.callback.RequestListener
import com.galvavia.http.json.JsonResultCallback
import org.json.JSONObject

class NoOpResponseHandlerAb (
    private val callback: RequestListener,
    it: RequestListener,
) : JsonResultCallback(it) {
    override fun onData(data: JSONObject?) {
    }
}
