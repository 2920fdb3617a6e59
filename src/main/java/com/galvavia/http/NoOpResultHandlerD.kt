/*
 * A JsonResultCallback that passes listener to its base constructor and gives onData an empty
 * body, so the parsed payload is dropped.
 */
package com.galvavia.http

import com.galvavia.http.callback.RequestListener
import com.galvavia.http.json.JsonResultCallback
import org.json.JSONObject

internal class NoOpResultHandlerD internal constructor(
    private val requestListener: RequestListener?,
    listener: RequestListener?
) :
    JsonResultCallback(listener) {
    override fun onData(json: JSONObject?) {}


}
