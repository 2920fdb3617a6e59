package com.galvavia.common

import android.app.Application
import android.content.Intent
import com.galvavia.service.CoreService

/**
 * The application every part of the app reaches through getInstance(): the context for storage,
 * resources and broadcasts, and the switch of the connection to the server.
 */
open class BaseApplication : Application() {
    /** When the process started; recordings begun before it are not measured. */
    val startTime: Long = System.currentTimeMillis()

    var isDebugEnabled: Boolean = false

    override fun onCreate() {
        super.onCreate()
        application = this
    }

    /** Ends the connection to the server: the core service that holds it stops. */
    fun disconnectServer() {
        stopService(Intent(this, CoreService::class.java))
    }

    companion object {
        private lateinit var application: BaseApplication

        @JvmStatic
        fun getInstance(): BaseApplication = application
    }
}
