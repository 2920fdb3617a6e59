/*
 * The socket.io side of the server stand-in (the app's socket_host_release, port 18083), on
 * netty-socketio: it accepts the app's connection, checks its "authentication" against the
 * staff's accounts, answers heartbeats and routes, and lists who is online to the team monitor.
 * It is a plain stand-in: it does not drive calls.
 */
package server

import com.corundumstudio.socketio.AckRequest
import com.corundumstudio.socketio.Configuration
import com.corundumstudio.socketio.SocketIOClient
import com.corundumstudio.socketio.SocketIOServer
import java.util.concurrent.ConcurrentHashMap

class SocketServer(private val store: Store) {
    /** Who has authenticated, by connection: the authentication's fields. */
    val online = ConcurrentHashMap<SocketIOClient, Map<*, *>>()
    /** How many heartbeats each username sent. */
    val heartbeats = ConcurrentHashMap<String, Int>()
    /** The routes the app sent, in order, with their data. */
    val routes: MutableList<Pair<String, Any?>> = java.util.Collections.synchronizedList(ArrayList())

    private val server = SocketIOServer(Configuration().apply {
        hostname = "127.0.0.1"
        port = PORT
    })

    init {
        server.addEventListener("authentication", Map::class.java) { client, data, ack -> authenticate(client, data, ack) }
        server.addEventListener("heartbeat", Any::class.java) { client, _, ack ->
            val user = online[client]?.get("username")?.toString()
            if (user != null) heartbeats.merge(user, 1, Int::plus)
            ack.sendAckData(mapOf("success" to (user != null)))
        }
        server.addEventListener("chat.chatHandler.getCompanyUserInfos", Any::class.java) { _, _, ack ->
            val users = online.values.map { auth ->
                mapOf("sid" to auth["deviceId"], "username" to auth["username"], "type" to auth["type"],
                    "deviceId" to auth["deviceId"], "version" to auth["version"])
            }
            ack.sendAckData(mapOf("success" to true, "data" to mapOf("users" to users)))
        }
        for (route in listOf("chat.chatHandler.changeCallState", "chat.chatHandler.sendRecordUrl",
                "chat.chatHandler.sendMessage", "chat.chatHandler.onStateChange", "chat.chatHandler.receiveLog")) {
            server.addEventListener(route, Any::class.java) { client, data, ack ->
                routes += route to data
                if (ack.isAckRequested) ack.sendAckData(mapOf("success" to online.containsKey(client)))
            }
        }
        server.addDisconnectListener { online.remove(it) }
    }

    private fun authenticate(client: SocketIOClient, data: Map<*, *>, ack: AckRequest) {
        val account = synchronized(store) { store.accountByPhone(data["username"].toString()) }
        if (account == null || account.password != data["password"]) {
            ack.sendAckData(mapOf("success" to false, "error" to "账号或密码错误"))
            return
        }
        online[client] = data
        ack.sendAckData(mapOf("success" to true))
    }

    fun start(): SocketServer = apply { server.start() }

    fun stop() = server.stop()

    companion object {
        const val PORT = 18083
    }
}
