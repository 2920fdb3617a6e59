/*
 * Implements LogWriter by handing every call to LogService as an Intent instead of doing any file
 * work here. flushLogs starts the service with the action "flushAsync". writeLog puts the target
 * file, text, time, level, tag and a process-qualified thread label into extras under the action
 * "writeLog".
 */
package com.galvavia.log

import android.content.Context
import android.content.Intent
import android.app.Application
import com.galvavia.service.LogService
import com.zzwx.log.api.LogRecord
import com.zzwx.log.api.LogWriter
import java.io.File
import java.io.Serializable

class ServiceLogger(private val context: Context) : LogWriter {


    override fun flushLogs() {
        val intent = Intent(context, LogService::class.java)
        intent.action = "flushAsync"
        context.startService(intent)
    }

    override fun writeLog(file: File?, logText: String?, logItem: LogRecord?) {

        val intent = Intent(context, LogService::class.java)
        // Joins the process name and the thread name with a colon. If logItem is null this gives
        // "<process>:null", and the time, level and tag extras are null.
        val processName = "${Application.getProcessName()}:${logItem?.threadName}"
        intent.action = "writeLog"
        // The casts to Serializable pick the Serializable overload of putExtra, and a null value
        // is stored as null.
        intent.putExtra("logFile", file as Serializable?)
        intent.putExtra("logContent", logText)
        intent.putExtra("logTime", logItem?.time as Serializable?)
        intent.putExtra("logLevel", logItem?.level as Serializable?)
        intent.putExtra("tagName", logItem?.tagName)
        intent.putExtra("threadName", processName)
        context.startService(intent)
    }

}
