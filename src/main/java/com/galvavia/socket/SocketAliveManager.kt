package com.galvavia.socket

import android.os.Handler
import android.os.Looper
import com.galvavia.socket.SocketIOClient.RouteType
import org.json.JSONObject

/**
 * Keeps the socket's session alive: sends the heartbeat route with the payload the provider builds
 * and reports whether the server answered. In MODE_MESSAGE a heartbeat goes out every
 * HEARTBEAT_INTERVAL; MODE_ALARM sends one at once, as when an alarm wakes the device.
 */
class SocketAliveManager(private val client: SocketIOClient) {

    enum class HeartBeatMode {
        MODE_MESSAGE, MODE_ALARM
    }

    private val handler = Handler(Looper.getMainLooper())
    private var aliveCallback: (() -> Unit)? = null
    private var offlineCallback: (() -> Unit)? = null
    private var payloadProvider: (() -> JSONObject?)? = null
    /**
     * Each beat sends a heartbeat and then posts itself again, so beats repeat until stopHeartBeat
     * is called.
     */
    private val beat = Runnable {
        heartbeat()
        schedule()
    }

    fun setAliveCallback(callback: () -> Unit) {
        aliveCallback = callback
    }

    fun setOfflineCallback(callback: () -> Unit) {
        offlineCallback = callback
    }

    fun setPayloadProvider(provider: () -> JSONObject?) {
        payloadProvider = provider
    }

    fun setHeartBeatMode(mode: HeartBeatMode) {
        when (mode) {
            // Only the next beat is scheduled, HEARTBEAT_INTERVAL from now; no heartbeat is sent
            // at once.
            HeartBeatMode.MODE_MESSAGE -> schedule()
            // Sends one heartbeat now and leaves any pending beat as it is.
            HeartBeatMode.MODE_ALARM -> heartbeat()
        }
    }

    fun stopHeartBeat() {
        // Stops future beats only; the response to a heartbeat already sent still reaches the
        // callbacks.
        handler.removeCallbacks(beat)
    }

    private fun schedule() {
        // Removing first keeps at most one beat pending, however often this is called.
        handler.removeCallbacks(beat)
        handler.postDelayed(beat, HEARTBEAT_INTERVAL)
    }

    private fun heartbeat() {
        client.sendRoute(RouteType.UpdateOnline, payloadProvider?.invoke()) { response ->
            handler.post {
                // Runs on the main thread. No response, or success not being true, counts as
                // offline.
                if (response?.optBoolean("success") == true) aliveCallback?.invoke() else offlineCallback?.invoke()
            }
        }
    }

    companion object {
        /**
         * 30 seconds, in milliseconds.
         */
        const val HEARTBEAT_INTERVAL = 30_000L
    }
}
