/*
 * A JsonResultCallback that forwards listener to its base class and overrides onData with an empty
 * body, so any data payload is ignored.
 */
package com.galvavia.http

import com.galvavia.http.callback.RequestListener
import com.galvavia.http.json.JsonResultCallback
import org.json.JSONObject

internal class NoOpResultHandlerC internal constructor(
    private val requestListener: RequestListener?,
    listener: RequestListener?
) :
    JsonResultCallback(listener) {
    override fun onData(json: JSONObject?) {}
}
