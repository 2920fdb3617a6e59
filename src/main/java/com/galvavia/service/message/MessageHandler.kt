package com.galvavia.service.message

import org.json.JSONObject

/**
 * Handles the socket messages of one "type" (SocketIOClient.registerPlugin).
 */
interface MessageHandler {
    /**
     * Called with each message of the type this handler was registered for.
     */
    fun process(message: JSONObject)
}
