/*
 * Keeps one socket.io connection to the server and reports its state to the rest of the app. The
 * socket is built lazily over websocket only; on connect it authenticates with the stored
 * credentials, after which incoming messages go to registered plugins and listeners, and RouteType
 * emits carry ack callbacks. Retries run on a main-looper Handler: SocketConnectManager posts
 * retryRunnable, which sends MSG_RETRY, and handleMessage then goes through checkAlive,
 * startConnectIfLoggedIn and connectToServer. The flags connecting, authenticated and keepOffline
 * are shared across these paths. isConnected needs both a connected socket and a successful login,
 * and keepOffline stops connects and automatic retries.
 */
package com.galvavia.socket

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Message
import com.galvavia.common.BaseApplication
import com.galvavia.common.TeleStorage
import com.galvavia.service.message.MessageHandler
import com.galvavia.socket.SocketAliveManager.HeartBeatMode
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils
import com.zzwx.utils.NetworkUtils
import io.socket.client.Ack
import io.socket.client.IO
import io.socket.client.Socket
import io.socket.emitter.Emitter
import okhttp3.OkHttpClient
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.zip.Deflater
import kotlin.concurrent.thread

class SocketIOClient(val context: Context) : Handler.Callback {
    companion object {
        private const val MSG_RETRY = 2003
        const val MSG_DIS_WITHOUT_RECONNECT = 2200
        const val EXTRA_HAS_MESSAGE = "m"
        const val EXTRA_ACTION_RECEIVER_RECONNECT_RESULT = "r"


        private const val ACTION_NETWORK_QUALITY_CHANGED =
            "com.galvavia.telcore.network_quality_changed"
        private const val ACTION_NETWORK_QUALITY_RETRY =
            "com.galvavia.telcore.network_quality_retry"



    }

    /**
     * Read only when mSocket is first created, so changing it afterwards does not affect the
     * socket that already exists.
     */
    var serverUrl: String = SupportHelper.MainApiUrls.socketHostUrl
    /**
     * Set by connectToServer; onConnectListener sends authentication only when this is non-null.
     */
    var username: String? = null
        private set
    private var password: String? = null

    private val udid : String by lazy { DateFormatUtils.getUdid(context) }

    /**
     * Backing value for isKeepOffline; the setter is the only path that also persists it.
     */
    private var keepOffline: Boolean = false
    /**
     * Uses the main looper with this class as callback, so MSG_RETRY and MSG_DIS_WITHOUT_RECONNECT
     * reach handleMessage and all posted runnables run on the main thread.
     */
    private val mHandler by lazy { Handler(Looper.getMainLooper(), this) }

    private val mQualityNotifier by lazy { NetworkQualityNotifier() }

    private val mConnector  by lazy { SocketConnectManager() }

    /**
     * The alive callback resets the retry count and broadcasts online; the offline callback starts
     * a retry unless keep-offline is set; heartbeat payloads come from connectionListener and are
     * null while it is unset.
     */
    private val mKeepAliveManager: SocketAliveManager by lazy { SocketAliveManager(this).apply {
        setAliveCallback {
            mConnector.resetAndNotifyOnline()
        }
        setOfflineCallback {
            if(!isKeepOffline) mConnector.retryConnect()
        }
        setPayloadProvider {
            connectionListener?.buildHeartbeat()
        }
    } }

    /**
     * Created on first access, and reading isConnected is enough to trigger that. The library
     * reconnects by itself up to 33 times, waiting between 3000 and 5000 ms. All listeners are
     * attached once here.
     */
    private val mSocket: Socket by lazy {
        val okHttpClient = OkHttpClient.Builder().build()
        // These calls set process-wide defaults in IO as well as the per-socket options below.
        IO.setDefaultOkHttpCallFactory(okHttpClient)
        IO.setDefaultOkHttpWebSocketFactory(okHttpClient)

        val options = IO.Options()
        options.reconnection = true
        options.reconnectionDelayMax = 5000L
        options.reconnectionDelay = 3000L
        options.reconnectionAttempts = 33
        options.webSocketFactory = okHttpClient
        options.callFactory = okHttpClient
        options.transports = arrayOf("websocket")
        val mSocket = IO.socket(serverUrl,options)

        mSocket.on("connect", onConnectListener)
        mSocket.on("disconnect", onDisconnectListener)
        // Lifecycle events are forwarded with their own name so that one dispatcher can handle
        // them.
        arrayOf(
            "connecting",
            "connect_error",
            "connect_timeout",
            "error",
            "reconnect",
            "reconnecting",
            "reconnect_attempt",
            "reconnect_failed"
        ).forEach { event ->
            mSocket.on(event, Emitter.Listener { os ->
                dispatchSocketEvent(event, os)
            })
        }
        mSocket.on("onMessage", onMessageListener)
        mSocket.on("onCall", onCallListener)
        mSocket.on("onHangUp", onHangUpListener)
        mSocket.on("onKick",onKickListener)
        mSocket.on("uploadLog", onLogListener)
        mSocket
    }

    /**
     * Runs on a new thread because getLogBytes may do I/O; an IOException or a null result sends
     * nothing.
     */
    private val onLogListener = Emitter.Listener {
        thread {
            val logBytes = try {
                connectionListener?.getLogBytes()
            } catch (e: IOException) {
                Logger.error(e.localizedMessage)
                null
            }
            logBytes?.let { logContent ->
                val deflater = Deflater()
                // finish marks the end of input, so the loop below drains all compressed output in
                // 2048-byte chunks; deflate returns the number of bytes written into buf on each
                // pass.
                deflater.reset()
                deflater.setInput(logContent)
                deflater.finish()

                // The initial capacity is the raw size, which the zlib output normally does not
                // exceed.
                ByteArrayOutputStream(logContent.size).use { bos ->
                    val buf = ByteArray(1024 * 2)
                    while (!deflater.finished()) {
                        val count = deflater.deflate(buf)
                        bos.write(buf, 0, count)
                    }
                    val compressLogBytes = bos.toByteArray()
                    deflater.end()
                    mSocket.emit("chat.chatHandler.receiveLog", compressLogBytes)
                }
            }
        }
    }

    /**
     * Cancels the pending network check, because the connect succeeded before it ran.
     */
    private val onConnectListener = Emitter.Listener {
        Logger.debug(true, "socket client is connect success!")
        mHandler.removeCallbacks(checkNetworkRunnable)
        connecting = false
        if (username != null) {
            // If a put throws, the partly filled object is still sent.
            var r = JSONObject()
            try {
                r.put("username", username)
                r.put("password", password)
                r.put("type","mobile")
                r.put("version",buildVersionString())
                r.put("deviceId",udid)
                r.put("timestamp",Date().time)
            } catch (e: Exception) {
                e.printStackTrace()
                Logger.error(e.localizedMessage)
            }

            // On success the retry state is reset, heartbeats switch to message mode and the
            // listener is told the room was entered; on failure cutOff(true) sets keep-offline, so
            // no automatic reconnect follows until that flag is cleared.
            emitEvent("authentication", r) { response ->
                Logger.debug(true, "auth result: $response, class is: ${response?.javaClass?.name}")
                // optBoolean yields false when the key is missing, so a reply without "success"
                // counts as a failure.
                if (response != null && response.optBoolean("success")) {
                    authenticated = true
                    Logger.debug(true, "enter room success!")
                    mConnector.resetAndNotifyOnline()
                    mKeepAliveManager.setHeartBeatMode(HeartBeatMode.MODE_MESSAGE)
                    connectionListener?.onEnterRoom()
                } else {
                    authenticated = false
                    Logger.warn(true, "error: 500, enter failed!")
                    cutOff(true)
                }
            }
        }
    }

    private val onDisconnectListener = Emitter.Listener {
        Logger.info(true, "socket is disconnected! because: ${argsToString(it)}, shouldKeepOffline is $keepOffline")
        authenticated = false
        connecting = false
        // Maps the reason text to a code, for example "ping timeout" gives 502; a null, unknown or
        // "io server disconnect" reason gives 500.
        val reason = it?.get(0) as? String
        val code = when {
            reason == null -> 500
            reason.contains("websocket error") -> 501
            reason.contains("ping timeout") -> 502
            reason.contains("transport error") -> 503
            reason.contains("io server disconnect") -> 500
            else -> 500
        }
        // A missing network overrides the reason code and reports code 400.
        val error = if (!DateFormatUtils.isNetworkConnected(context)) "无网络连接！(code 400)" else "服务器连接已断开！(code $code)"
        // Delayed by 3 s, so any notify call within that window cancels this disconnect notice.
        mQualityNotifier.notifyQuality(false,error,true)
    }
    private val onMessageListener = Emitter.Listener { args ->
        Logger.debug(true, "receive message: ${argsToString(args)}")
        (args?.get(0) as? JSONObject)?.let {
            Logger.verbose(true, it.toString())
            val type = it.optString("type")
            Logger.warn(true, "message type is: $type")
            // optString returns "" when "type" is absent, so typeless messages go to a plugin
            // registered under "".
            if (mMessagePlugins.containsKey(type)) {
                mMessagePlugins[type]?.process(it)
            } else {
                Logger.info(true, "there is no plugin to process type $type")
            }
            // Called for every JSONObject message, whether or not a plugin handled it.
            callEventListener?.onMessage(it)
        }
    }

    private val onCallListener = Emitter.Listener { args ->
        Logger.verbose(true, "call phone: ${argsToString(args)}")
        (args?.get(0) as? JSONObject)?.let {
            callEventListener?.onCall(it)
        }
    }

    private val onHangUpListener = Emitter.Listener { args ->
        Logger.verbose(true, "hang up phone: ${argsToString(args)}")
        (args?.get(0) as? JSONObject)?.let {
            callEventListener?.onHangUp(it)
        }
    }

    private val onKickListener = Emitter.Listener {
        Logger.info(true, "user is kicked! ${argsToString(it)}")
        val obj = it?.get(0) as? JSONObject
        // optString never returns null, so this branch is taken whenever the first argument is a
        // JSONObject; only a missing or non-object argument reaches the else branch.
        if (obj?.optString("kickUser") != null) {
            // A kick that names this device only reconnects with a fresh retry count; any other
            // kick sets keep-offline and notifies the listener.
            if (obj.optString("deviceId") == udid) {
                disconnect()
                startRetry(true)
            } else {
                doKick()
                connectionListener?.onKicked()
            }
        } else {
            doKick()
            connectionListener?.onKicked()
        }
    }

    var connectionListener: ConnectionListener? = null
    var callEventListener: CallEventListener? = null

    /**
     * Persisted under "shouldKeepOffline", which restoreKeepOffline reads back.
     */
    var isKeepOffline: Boolean
        get() = keepOffline
        set(value) {
            keepOffline = value
            TeleStorage.instance.putBoolean("shouldKeepOffline", value)
        }
    val isConnected get() = mSocket.connected() && authenticated
    /**
     * In the shown code this is read only for the log in checkAlive.
     */
    private var connecting = false


    /**
     * Posted 5 s after a network change. It reconnects only when the network is up, keep-offline
     * is off and the socket itself is down; in every other unconnected case it disconnects and
     * broadcasts code 400.
     */
    private val checkNetworkRunnable = Runnable {
        if (!isConnected) {
            if (DateFormatUtils.isNetworkConnected(context) && !isKeepOffline) {
                if (!mSocket.connected()) {
                    startRetry()
                    return@Runnable
                }
            }
            disconnect()
            mQualityNotifier.notifyQuality(false,"无网络连接！(code 400)")
        }
    }

    /**
     * Callbacks run on the socket's event thread, not on the main thread.
     */
    interface CallEventListener {
        fun onCall(obj: JSONObject)
        fun onHangUp(obj: JSONObject)
        fun onMessage(obj: JSONObject)
    }

    /**
     * getLogBytes may throw IOException; onLogListener catches it.
     */
    interface ConnectionListener {
        @Throws(IOException::class)
        fun getLogBytes(): ByteArray?
        fun buildHeartbeat(): JSONObject?
        fun onEnterRoom()

        fun onKicked()
    }

    private var authenticated = false
    /**
     * Concurrent because plugins may be registered from any thread while messages are read on the
     * socket thread.
     */
    private val mMessagePlugins by lazy { ConcurrentHashMap<String, MessageHandler>() }

    private val moduleName: String
        get() = "autotel"

    /**
     * "C" when call recording or the TimeUtils flag is on, "V" when the audio source setting is 4,
     * otherwise "M".
     */
    private val clientType: String
        get() = if (SupportHelper.AppSettings.isCallRecording || TimeUtils.isXiaomi) "C" else if(SupportHelper.AppSettings.getAudioSource() == 4) "V" else "M"

    /**
     * Slash-separated brand, model, network type, client type, OS release, module name and "v"
     * plus the version code.
     */
    private fun buildVersionString() = "${Build.BRAND}/${Build.MODEL}/${NetworkUtils.getNetworkType(context)}/${clientType}/${Build.VERSION.RELEASE}/${moduleName}/v${DateFormatUtils.getVersionCode(context)}"

   /**
    * Returns early when keep-offline is set; otherwise it connects if the app is logged in and not
    * already connected.
    */
   @Synchronized
    private fun checkAlive(){
       Logger.verbose(true, "check alive: keep offline is $keepOffline")
        if(keepOffline) return
        if (isConnected) {
            Logger.debug(true, "server is connected normally")
        } else {
            if (connecting) Logger.debug(true, "server is connecting ...") else Logger.debug(true, "server is not connecting, do concnect!")
            startConnectIfLoggedIn()
        }
    }

    /**
     * Connects only when the default username and password are non-empty, a stored user has a
     * token, and the client is not connected.
     */
    @Synchronized
    private fun startConnectIfLoggedIn(){
        val u = SupportHelper.AppSettings.defaultLoginUsername
        val p = SupportHelper.AppSettings.defaultLoginPassword
        val user = TeleStorage.instance.user
        Logger.verbose(true, "startConnect: ${isConnected} ， isLogin: ${user?.hasToken()}, u = $u")
        Logger.error("app is : ${BaseApplication.getInstance()}")
        if (!u.isNullOrEmpty() && !p.isNullOrEmpty() && user != null && user?.hasToken() == true &&  !isConnected) connectToServer(u,p)
    }

    /**
     * The credentials stored here are what onConnectListener sends once the socket reports
     * connect.
     */
    @Synchronized
    private fun connectToServer(u: String, p: String) {
        Logger.verbose(true, "start connect to socket.io server : $isConnected, keepOfflineState = $keepOffline")
       if(keepOffline) return
        username = u
        password = p
        mSocket.connect()
        connecting = true
    }

    /**
     * Stops heartbeats before closing the socket. It leaves the keep-offline flag unchanged;
     * cutOff is the path that sets it.
     */
    @Synchronized
    fun disconnect() {
        Logger.warn(true, "cut off socket connect")
        if(BaseApplication.getInstance().isDebugEnabled) {
            IllegalArgumentException().printStackTrace()
        }
        mKeepAliveManager.stopHeartBeat()
        mSocket.disconnect()
    }

    /**
     * With changeNetwork the retry count returns to 0, giving three more delayed attempts; any
     * queued MSG_RETRY is dropped first so that attempts do not double up.
     */
    fun startRetry(changeNetwork: Boolean = false){
        if (changeNetwork) mConnector.resetRetryState()
        mHandler.removeMessages(MSG_RETRY)
        mConnector.retryConnect()
    }

    /**
     * Unlike startRetry, this sends MSG_RETRY at once instead of after the 3 s delay, and it does
     * not count toward the retry limit.
     */
    fun startReconnect(changeNetwork: Boolean){
        if (changeNetwork) mConnector.resetRetryState()
        mHandler.removeMessages(MSG_RETRY)
        mConnector.cancelRetry()
    }

    fun requestAlarmHeartbeat() {
        mKeepAliveManager.setHeartBeatMode(HeartBeatMode.MODE_ALARM)
    }

    /**
     * Drops any queued retry and reconnects immediately only when disconnected, has is true and
     * keep-offline is off.
     */
    fun checkAliveState(has: Boolean) {
        Logger.verbose(true, "Socket Alive state check: $has, shouldKeepOffline : $keepOffline, isConnected=$isConnected")
        mHandler.removeMessages(MSG_RETRY)
        if (!isConnected && has && !keepOffline) {
            startReconnect(false)
        }
    }


    fun restoreKeepOffline() {
        isKeepOffline = TeleStorage.instance.getBoolean("shouldKeepOffline", false)
    }

    /**
     * The default sets keep-offline, so neither the keep-alive offline callback nor checkAlive
     * reconnects afterwards.
     */
    fun cutOff(shouldKeepOffline: Boolean = true) {
        if (shouldKeepOffline) isKeepOffline = true
        disconnect()
    }

    private fun doKick() {
        Logger.info(true, "use is doKick")
        cutOff()
    }

    /**
     * Each constant carries the server event name that emitEvent sends.
     */
    enum class RouteType(val route: String) {
        ChangeCallState("chat.chatHandler.changeCallState"),
        SendRecordUrl("chat.chatHandler.sendRecordUrl"),
        GetCompanyUserInfo("chat.chatHandler.getCompanyUserInfos"),
        SendMessage("chat.chatHandler.sendMessage"),
        UpdateOnline("heartbeat"),
        StateChange("chat.chatHandler.onStateChange")
    }

    fun sendRoute(route: RouteType, obj: JSONObject? = null, callback: ((response: JSONObject?) -> Unit)? = null) {
        sendEventChecked(false, route.route, obj, callback)
    }

    fun sendRouteRequired(route: RouteType, obj: JSONObject?, callback: ((response: JSONObject?) -> Unit)?) {
        sendEventChecked(true,route.route, obj, callback)
    }

    /**
     * Emits when connected, or when needConnect is set and keep-offline is off. Otherwise the
     * callback, if any, receives {"success":false,"error":...} synchronously and nothing is sent.
     */
    private fun sendEventChecked(needConnect: Boolean, event: String, obj: JSONObject?, callback: ((response: JSONObject?) -> Unit)?) {
        if (isConnected || (needConnect && !keepOffline)) {
            emitEvent(event, obj, callback)
        } else {
            callback?.let {
                val json = JSONObject().apply {
                    put("success", false)
                    put("error", "socket is not connected!")
                }
                it(json)
            }
        }
    }

    /**
     * The payload of "authentication" is not logged because it holds the password.
     */
    private fun emitEvent(event: String, json: JSONObject?, callback: ((response: JSONObject?) -> Unit)?) {
        // the authentication payload carries the password, so it is not logged
        Logger.verbose(true, "emit event is: $event, send message is :${if (event == "authentication") "(hidden)" else json}")
        // Runs on the socket thread. A JSONObject first argument is passed through as is; anything
        // else, including no arguments, is wrapped under "data".
        val ack = Ack { args ->
            Logger.debug(true, "$event received ack: ${argsToString(args)} class is ${if (args.isNotEmpty()) args[0]?.javaClass?.name else ""}")
            if (args.isNotEmpty() && args[0] is JSONObject) {
                callback?.invoke(args[0] as JSONObject)
            } else {
                callback?.let {
                    val json = JSONObject().apply {
                        put("data", args)
                    }
                    it(json)
                }
            }
        }
        // A null payload sends only the event name with the ack.
        if (json != null) {
            mSocket.emit(event, json, ack)
        } else {
            mSocket.emit(event, ack)
        }

    }

    /**
     * A second registration under the same key replaces the first.
     */
    fun registerPlugin(key: String, plugin: MessageHandler) {
        mMessagePlugins[key] = plugin
    }

     /**
      * Keeps the connecting flag in step with the library's reconnect cycle and turns those events
      * into broadcasts; events not listed in the branches below only change nothing.
      */
     private fun dispatchSocketEvent(event: String,os : Array<out Any?>?){
        when(event) {
            "reconnecting" -> {
                Logger.debug(true, "socket is reconnecting. ${argsToString(os)}")
                // The first argument is shown as the library's attempt number.
                mQualityNotifier.notifyRetry(false,"正在重新连接(${os?.get(0)})...")
                connecting = true
            }
            "reconnect" -> {
                Logger.debug(true, "socket try to reconnect. ${argsToString(os)}")
                // A library-driven reconnect counts as online: the retry count is reset and online
                // is broadcast.
                mConnector.resetAndNotifyOnline()
                connecting = false
            }
            "reconnect_failed" -> {
                Logger.warn(true, "socket reconnect failed. ${argsToString(os)}")
                val error = if (!DateFormatUtils.isNetworkConnected(context)) "无网络连接！(code 400)" else  "服务器重连失败(code 505)"
                mQualityNotifier.notifyQuality(false,error)
                connecting = false
            }
            "reconnect_attempt" -> {
                Logger.verbose(true, "socket attempt to reconnect. ${argsToString(os)}, network connect is ${DateFormatUtils.isNetworkConnected(context)}")
                // The library is already reconnecting, so the pending network check is cancelled
                // to avoid a competing retry.
                mHandler.removeCallbacks(checkNetworkRunnable)
                connecting = true
            }
            "error" -> {
                Logger.warn(true, "socket is occurred an error! because: ${argsToString(os)}")
                connecting = false
            }
            "connect_timeout" -> {
                Logger.warn(true, "socket connect timeout! ${argsToString(os)}")
                connecting = false
            }

            "connecting" -> {
                Logger.debug(true, "socket is connecting. ${argsToString(os)}")
                mQualityNotifier.notifyRetry(false,"正在连接...")
                connecting = true
            }

            "connect_error" -> {
                Logger.warn(true, "socket is connecting error! because: ${argsToString(os)}")
                connecting = false
            }
        }
    }

    fun onNetworkChanged() {
        Logger.debug(true, "on network state changed: ${DateFormatUtils.isNetworkConnected(context)}")
        // The 5 s delay lets the network settle before checkNetworkRunnable decides what to do.
        mHandler.postDelayed(checkNetworkRunnable,5000L)
    }

    /**
     * For example, the arguments ["a", 1] produce "0: a 1: 1 ".
     */
    private fun argsToString(args: Array<out Any?>?) = StringBuilder().apply { args?.forEachIndexed { index, t -> append("$index: $t ") } }.toString()



    override fun handleMessage(msg: Message?): Boolean {
        when(msg?.what){
            MSG_RETRY ->{
                // Without a network it polls every 3 s until one appears, then checks whether a
                // connect is needed.
                if(DateFormatUtils.isNetworkConnected(context)) {
                    Logger.verbose(true, "hasNetwork, check alive")
                    checkAlive()
                } else {
                    Logger.verbose(true, "no network, retry after 3 seconds")
                    mHandler.sendEmptyMessageDelayed(MSG_RETRY,3000)
                }
            }
            MSG_DIS_WITHOUT_RECONNECT -> disconnect()
        }
        // Returns true for every message, including unknown ones, so none is passed on to other
        // handling.
        return true
    }

    /**
     * Limits the manual retries that are driven through retryRunnable and MSG_RETRY.
     */
    private inner class SocketConnectManager {
        private var retryCount: Int = 0
        /**
         * Increments the count only when a retry is actually sent, that is while still
         * disconnected.
         */
        private val retryRunnable = Runnable {
            if (!isConnected) {
                mHandler.sendEmptyMessage(MSG_RETRY)
                retryCount++
            }
        }

        /**
         * Each call schedules at most one retry. With counts 0, 1 and 2 it posts a retry 3 s
         * later; at 3 it broadcasts failure (code 510, or 400 without a network) and stops until
         * the count is reset.
         */
        fun retryConnect() {
            mHandler.removeCallbacks(checkNetworkRunnable)
            mHandler.removeCallbacks(retryRunnable)
            if (isConnected) return
            Logger.info(true, "retry time : $retryCount")
           if( BaseApplication.getInstance().isDebugEnabled) IllegalArgumentException().printStackTrace()
            if (retryCount < 3) {
                mHandler.postDelayed(retryRunnable,3000)
                mQualityNotifier.notifyRetry(false,"正在连接($retryCount)...")
            } else {
                val error = if (!DateFormatUtils.isNetworkConnected(context)) "无网络连接！(code 400)" else  "服务器连接失败(code 510)"
                mQualityNotifier.notifyQuality(false,error)
            }
        }

        /**
         * Sends MSG_RETRY at once and does not increment retryCount.
         */
        fun cancelRetry() {
            mHandler.removeCallbacks(checkNetworkRunnable)
            mHandler.removeCallbacks(retryRunnable)
            mHandler.sendEmptyMessage(MSG_RETRY)
        }

        /**
         * Clears the count and the stored quality but broadcasts nothing.
         */
        fun resetRetryState(){
            retryCount = 0
           mQualityNotifier.resetQuality()
        }

        /**
         * Used wherever a connection is confirmed, so that the next outage starts with a full
         * three retries.
         */
        fun resetAndNotifyOnline(){
            retryCount = 0
            mQualityNotifier.resetQuality()
            mQualityNotifier.notifyQuality(true)
        }
    }

    /**
     * Sends the two state broadcasts. Offline notices are always sent, while an online notice is
     * sent only when the last shown state was offline.
     */
    private inner class NetworkQualityNotifier {
        private  var reachable: Boolean? = null
        private var lastReachable: Boolean? = null
        /**
         * The last reachability actually broadcast by either method; it starts as offline.
         */
        private var showState: Boolean = false
        private var notifyRunnable: Runnable? = null

        fun resetQuality(){
            reachable = null
            lastReachable = null
        }

        fun notifyQuality(r: Boolean, msg: CharSequence? = null, shouldDelay: Boolean = false) {
            Logger.debug(true, "notifyRunnable = ${notifyRunnable}, reachable = $r, showState = $showState, shouldDelay = $shouldDelay, msg = $msg")
            // Any call cancels the pending delayed notice, so only the newest delayed one can
            // fire.
            if (notifyRunnable != null) mHandler.removeCallbacks(notifyRunnable)
            // Example: with showState already true, notifyQuality(true) sends nothing, while
            // notifyQuality(false) is always sent.
            if(!r || showState != r) {
                // The delayed path posts a runnable that calls this method again without delay
                // after 3 s.
                if (shouldDelay) {
                    notifyRunnable = Runnable {
                        notifyQuality(r,msg,false)
                    }
                    mHandler.postDelayed(notifyRunnable, 3000)
                } else {
                    val intent = Intent(ACTION_NETWORK_QUALITY_CHANGED).apply {
                        putExtra(EXTRA_ACTION_RECEIVER_RECONNECT_RESULT, r)
                        if (msg != null) putExtra(EXTRA_HAS_MESSAGE, msg)
                    }
                    // Only receivers holding this permission get the broadcast.
                    context.sendBroadcast(intent, "com.galvavia.autotel.permission.CORE_TASK")
                    reachable = r
                    showState = r
                }
            }
        }

        /**
         * Works like notifyQuality but sends the retry action and records lastReachable, while
         * sharing showState and the pending runnable with it.
         */
        fun notifyRetry(r: Boolean, msg: CharSequence? = null, shouldDelay: Boolean = false) {
            Logger.debug(true, "notifyRunnable = ${notifyRunnable}, reachable = $r, showState = $showState, shouldDelay = $shouldDelay, msg = $msg")
            if (notifyRunnable != null) mHandler.removeCallbacks(notifyRunnable)
            if(!r || showState != r) {
                if (shouldDelay) {
                    notifyRunnable = Runnable {
                        notifyRetry(r,msg,false)
                    }
                    mHandler.postDelayed(notifyRunnable, 3000)
                } else {
                    val intent = Intent(ACTION_NETWORK_QUALITY_RETRY).apply {
                        putExtra(EXTRA_ACTION_RECEIVER_RECONNECT_RESULT, r)
                        if (msg != null) putExtra(EXTRA_HAS_MESSAGE, msg)
                    }
                    context.sendBroadcast(intent, "com.galvavia.autotel.permission.CORE_TASK")
                    lastReachable = r
                    showState = r
                }
            }
        }
    }
}
