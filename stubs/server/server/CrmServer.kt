/*
 * Stand-in for the company's servers that the app talks to (SupportHelper.MainApiUrls and
 * MpApiUrls): one small HTTP server with in-memory state, listening on this machine at the ports
 * that the app's host settings (res/values/hosts.xml) name. It answers the app's calls in the
 * app's own envelope: {"success":true,"data":...} or {"success":false,"error":...,"code":...}.
 * It is no part of the app: tests start it in-process, and main() runs it alone.
 */
package server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONObject
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.concurrent.Executors

class CrmServer(val store: Store) {

    /** One call of the app: its parameters and, once its token is checked, the account. */
    class Call(val params: Map<String, String>) {
        lateinit var account: Store.Account

        operator fun get(name: String): String? = params[name]

        fun require(name: String): String =
            params[name]?.trim()?.takeIf { it.isNotEmpty() } ?: throw ApiError("缺少参数 $name")
    }

    /** A refused call: the message, and the code the app acts on (e.g. TOKEN_EXPIRED). */
    class ApiError(message: String, val code: String? = null) : Exception(message)

    /** A web page an endpoint serves as it is (text/html), outside the envelope. */
    class Page(val html: String)

    private class Route(val needsToken: Boolean, val endpoint: (Call) -> Any?)

    private val routes = HashMap<String, Route>()
    private val servers = ArrayList<HttpServer>()
    private val storage = ObjectStorage(store)

    init {
        AccountApi(this)
        CallApi(this)
        CompanyApi(this)
        CustomerApi(this)
        PersonalApi(this)
        MarketingApi(this)
        PoolApi(this)
        RobotApi(this)
        TaskApi(this)
        HomeApi(this)
        VisitorApi(this)
        TeamApi(this)
        GroupApi(this)
        UpdateApi(this)
        AnalyzeApi(this)
    }

    /** An endpoint that only a logged-in user may call. */
    fun route(port: Int, path: String, endpoint: (Call) -> Any?) {
        routes["$port$path"] = Route(true, endpoint)
    }

    /** An endpoint that anyone may call. */
    fun publicRoute(port: Int, path: String, endpoint: (Call) -> Any?) {
        routes["$port$path"] = Route(false, endpoint)
    }

    fun start(): CrmServer {
        storage.start()
        for (port in intArrayOf(MAIN_PORT, ZXM_PORT, WEIMAO_PORT)) {
            servers += HttpServer.create(InetSocketAddress("127.0.0.1", port), 0).apply {
                createContext("/") { serve(port, it) }
                executor = Executors.newCachedThreadPool()
                start()
            }
        }
        return this
    }

    fun stop() {
        storage.stop()
        servers.forEach { it.stop(0) }
        servers.clear()
    }

    private fun serve(port: Int, exchange: HttpExchange) {
        try {
            val route = routes["$port${exchange.requestURI.path.trim()}"]
            if (route == null) {
                send(exchange, 404, "{}")
                return
            }
            val params = parseQuery(exchange.requestURI.rawQuery) +
                parseQuery(String(exchange.requestBody.readBytes(), Charsets.UTF_8))
            val answer = JSONObject()
            var page: Page? = null
            try {
                val call = Call(params)
                checkSignature(call)
                synchronized(store) {
                    if (route.needsToken) {
                        call.account = store.accountForToken(call["token"])
                            ?: throw ApiError("登录已过期，请重新登录", "TOKEN_EXPIRED")
                    }
                    val data = route.endpoint(call)
                    page = data as? Page
                    answer.put("success", true)
                    if (data != null) answer.put("data", data)
                }
            } catch (e: ApiError) {
                answer.put("success", false).put("error", e.message)
                e.code?.let { answer.put("code", it) }
            }
            page?.let { send(exchange, 200, it.html, "text/html; charset=utf-8") } ?: send(exchange, 200, answer.toString())
        } catch (e: Exception) {
            e.printStackTrace()
            send(exchange, 500, "{}")
        }
    }

    companion object {
        /** The hosts of res/values/hosts.xml: host_url_release, host_zxm_url_release, hostWeimaoRelease. */
        const val MAIN_PORT = 18080
        const val ZXM_PORT = 18081
        const val WEIMAO_PORT = 18082
        /** What the app signs requests with: the key of the Secret stand-in, which is empty. */
        const val SECRET = ""

        /** The app signs each call: _h_ is the hash of the timestamp _t_ followed by the secret. */
        private fun checkSignature(call: Call) {
            val t = call["_t_"]
            if (t == null || md5(t + SECRET) != call["_h_"]) throw ApiError("签名错误")
        }

        fun md5(text: String): String =
            MessageDigest.getInstance("MD5").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

        private fun parseQuery(query: String?): Map<String, String> =
            if (query.isNullOrEmpty()) emptyMap() else query.split("&").associate { pair ->
                val eq = pair.indexOf('=')
                if (eq < 0) URLDecoder.decode(pair, "UTF-8") to ""
                else URLDecoder.decode(pair.substring(0, eq), "UTF-8") to URLDecoder.decode(pair.substring(eq + 1), "UTF-8")
            }

        private fun send(exchange: HttpExchange, status: Int, body: String, type: String = "application/json; charset=utf-8") {
            val bytes = body.toByteArray()
            exchange.responseHeaders.set("Content-Type", type)
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }

        /** Runs the server alone, with the seed data, until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val store = Store.seeded()
            CrmServer(store).start()
            SocketServer(store).start()
            println("stand-in server on 127.0.0.1:$MAIN_PORT, $ZXM_PORT, $WEIMAO_PORT, socket.io ${SocketServer.PORT}, storage ${ObjectStorage.PORT}")
        }
    }
}
