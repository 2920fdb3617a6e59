package com.galvavia.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.galvavia.model.User
import com.galvavia.model.eyesight.EyeSightUserParser
import com.galvavia.socket.SocketIOClient
import com.galvavia.socket.SocketIOClient.RouteType
import com.galvavia.support.SupportHelper
import org.json.JSONObject

/**
 * Keeps the app's live link to its server (SocketIOClient) while a user is logged in, and carries
 * out the commands sent to it (sendCommand): the team monitor asks for the colleagues' live state,
 * which is broadcast as com.galvavia.telcore.ACTION_UPDATE_EYE.
 */
class CoreService : Service(), SocketIOClient.ConnectionListener, SocketIOClient.CallEventListener {
    private lateinit var client: SocketIOClient

    override fun onCreate() {
        super.onCreate()
        client = SocketIOClient(this)
        client.connectionListener = this
        client.callEventListener = this
        client.restoreKeepOffline()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_UPDATE_MONITOR -> client.sendRoute(RouteType.GetCompanyUserInfo) { response ->
                val users = EyeSightUserParser(response?.optJSONObject("data") ?: JSONObject()).users
                sendBroadcast(Intent(ACTION_UPDATE_EYE).setPackage(packageName).putParcelableArrayListExtra("data", users))
            }
            ACTION_KEEP_ALIVE -> client.requestAlarmHeartbeat()
            else -> client.startRetry(true)
        }
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        client.cutOff(false)
        super.onDestroy()
    }

    // The socket's requests

    override fun getLogBytes(): ByteArray? =
        SupportHelper.AppSettings.getLogFile(LOG_NAME).takeIf { it.exists() }?.readBytes()

    override fun buildHeartbeat(): JSONObject? = JSONObject().put("time", System.currentTimeMillis())

    override fun onEnterRoom() {
    }

    /** Logged in on another phone: this one logs out. */
    override fun onKicked() {
        User.getInstance().logout()
    }

    override fun onCall(obj: JSONObject) {
    }

    override fun onHangUp(obj: JSONObject) {
    }

    override fun onMessage(obj: JSONObject) {
    }

    companion object {
        const val ACTION_UPDATE_MONITOR = "com.galvavia.telecat.core.UPDATE_MONITOR"
        const val ACTION_UPDATE_EYE = "com.galvavia.telcore.ACTION_UPDATE_EYE"
        /** Asks the socket for a heartbeat at once (SocketIOClient.requestAlarmHeartbeat). */
        const val ACTION_KEEP_ALIVE = "com.galvavia.telecat.core.KEEP_ALIVE"
        /** The app's log file (AppSettings.getLogFile), sent when the server asks for it. */
        const val LOG_NAME = "app"

        @JvmStatic
        fun sendCommand(context: Context, action: String) {
            context.startService(Intent(context, CoreService::class.java).setAction(action))
        }
    }
}
