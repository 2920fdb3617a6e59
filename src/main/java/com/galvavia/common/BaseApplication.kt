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

    var isDebugEnabled: Boolean = false

    /** Whether the app's log also goes to its log file (through LogService). */
    val isLogEnabled: Boolean
        get() = TeleStorage.instance.getBoolean(KEY_LOG, false)

    override fun onCreate() {
        super.onCreate()
        application = this
        EventManager.manager.registerCustomerStateReceiver()
        enableLog(isLogEnabled)
    }

    fun enableLog(enabled: Boolean) {
        TeleStorage.instance.putBoolean(KEY_LOG, enabled)
        if (enabled) {
            Logger.setLogWriter(ServiceLogger(this), SupportHelper.AppSettings.getLogFile(CoreService.LOG_NAME))
        } else {
            Logger.setLogWriter(null, null)
        }
    }

    /** Ends the connection to the server: the core service that holds it stops. */
    fun disconnectServer() {
        stopService(Intent(this, CoreService::class.java))
    }

    companion object {
        private const val KEY_LOG = "log_enabled"
        private lateinit var application: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = application
    }
}
