package com.galvavia.common

import android.app.Application
import android.content.Intent
import com.galvavia.log.ServiceLogger
import com.galvavia.service.CoreService
import com.galvavia.support.SupportHelper
import com.zzwx.log.Logger

/**
 * The application every part of the app reaches through getInstance(): the context for storage,
 * resources and broadcasts, the switch of the connection to the server and of the log file.
 */
open class BaseApplication : Application() {
    /** When the process started; recordings begun before it are not measured. */
    val startTime: Long = System.currentTimeMillis()

    /**
     * Not stored, so every start begins with it off, unlike the switches below.
     */
    var isDebugEnabled: Boolean = false

    /** Whether the app's log also goes to its log file (through LogService). */
    val isLogEnabled: Boolean
        get() = TeleStorage.instance.getBoolean(KEY_LOG, false)

    /** Whether the socket link is in debug mode (BuildActivity's switch); kept across starts. */
    val isSocketDebug: Boolean
        get() = TeleStorage.instance.getBoolean(KEY_SOCKET_DEBUG, false)

    /** Whether calls are simulated (BuildActivity's switch, dialing its debug number); kept across starts. */
    val isCallSimulation: Boolean
        get() = TeleStorage.instance.getBoolean(KEY_CALL_SIMULATION, false)

    /** Whether onCreate has set the application up. */
    var isReady: Boolean = false
        private set

    /** The call limits of CallLimitActivity, as the calls read them. */
    val frequencyManager: FrequencyManager by lazy { FrequencyManager() }

    /**
     * Only stored; the new value applies wherever isSocketDebug is next read.
     */
    fun setSocketDebugMode(enabled: Boolean) {
        TeleStorage.instance.putBoolean(KEY_SOCKET_DEBUG, enabled)
    }

    /**
     * Only stored; the new value applies wherever isCallSimulation is next read.
     */
    fun setCallSimulate(enabled: Boolean) {
        TeleStorage.instance.putBoolean(KEY_CALL_SIMULATION, enabled)
    }

    override fun onCreate() {
        super.onCreate()
        // Set first, so the calls below, and anything they reach, can use getInstance().
        application = this
        EventManager.manager.registerCustomerStateReceiver()
        // Applies the stored choice to the logger at start; the same value is written back.
        enableLog(isLogEnabled)
        // Set last, once every step above has run.
        isReady = true
    }

    fun enableLog(enabled: Boolean) {
        // Stored before the writer changes, so the choice holds across starts.
        TeleStorage.instance.putBoolean(KEY_LOG, enabled)
        if (enabled) {
            Logger.setLogWriter(ServiceLogger(this), SupportHelper.AppSettings.getLogFile(CoreService.LOG_NAME))
        } else {
            // With no writer and no file, nothing goes to the log file.
            Logger.setLogWriter(null, null)
        }
    }

    /**
     * Opens the live link to the server: the core service starts (or, already running, retries
     * at once) and its SocketIOClient connects when a user is logged in.
     */
    fun connectServer() {
        startService(Intent(this, CoreService::class.java))
    }

    /**
     * Keeps the user's session alive: the core service runs and its socket sends a heartbeat at
     * once (the alarm heartbeat), so the server counts the user online.
     */
    fun keepAlive() {
        CoreService.sendCommand(this, CoreService.ACTION_KEEP_ALIVE)
    }

    /** Ends the connection to the server: the core service that holds it stops. */
    fun disconnectServer() {
        // Stopping the service is all it takes; nothing else here tracks the connection.
        stopService(Intent(this, CoreService::class.java))
    }

    companion object {
        private const val KEY_LOG = "log_enabled"
        private const val KEY_SOCKET_DEBUG = "socket_debug"
        private const val KEY_CALL_SIMULATION = "call_simulation"
        private lateinit var application: BaseApplication

        /**
         * Throws before onCreate has set the instance.
         */
        @JvmStatic
        fun getInstance(): BaseApplication = application
    }
}
