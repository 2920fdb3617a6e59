/*
 * Writes formatted log lines to a file through a LogBuffer, driven only by start intents.
 * ACTION_WRITE_LOG unpacks the file, text, time, level, thread and tag into a LogRecord and
 * appends one line, while ACTION_FLUSH_ASYNC and ACTION_RELEASE flush or drop the buffer. The
 * buffer is created on the first write and re-pointed when a write names another file. It is
 * released on destroy, so later writes start a fresh one.
 */
package com.galvavia.service

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.util.Log
import com.zzwx.log.api.LogRecord
import com.zzwx.log.api.LogWriter
import com.zzwx.log4a.LogBuffer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogService : Service() {
	private var logBuffer: LogBuffer? = null
	private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS", Locale.getDefault())

	override fun onBind(intent: Intent): IBinder? = Binder()

	override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
		when (intent?.action) {
			ACTION_FLUSH_ASYNC -> {
				flushBuffer()
			}
			ACTION_WRITE_LOG -> {
				val logFile = intent.getSerializableExtra(KEY_LOG_FILE) as? File
				val logContent = intent.getStringExtra(KEY_LOG_CONTENT)
				// A missing time falls back to the current moment, and a missing level falls back
				// to 1, which levelName prints as V.
				val logRecord = LogRecord(intent.getLongExtra(KEY_LOG_TIME, Date().time),
						intent.getIntExtra(KEY_LOG_LEVEL, 1),
						intent.getStringExtra(KEY_LOG_THREAD_NAME),
						intent.getStringExtra(KEY_LOG_TAG_NAME))
				writeLog(logFile, logContent, logRecord)
			}
			ACTION_RELEASE -> {
				releaseBuffer()
			}
			else -> {}
		}

		return super.onStartCommand(intent, flags, startId)
	}

	override fun onDestroy() {
		Log.w(LOG_TAG, "log service will destroy")
		releaseBuffer()
		super.onDestroy()
	}

	/**
	 * Any missing argument ends the write silently. The buffer is cached under filesDir/.cache and
	 * kept across writes, so one instance serves every file by switching its path.
	 */
	@Synchronized
	private fun writeLog(file: File?, content: String?, record: LogRecord?) {
		file ?: return
		content ?: return
		record ?: return

		if (logBuffer == null) {
			synchronized(LogWriter::class.java) {
				if (logBuffer == null) {
					logBuffer = LogBuffer(File(filesDir, ".cache").absolutePath, 1024 * 4, file.absolutePath, false)
				}
			}
		} else if (logBuffer!!.logPath != file.absolutePath) {
			Log.e(LOG_TAG, "change log path: ${file.name}")
			logBuffer?.changeLogPath(file.absolutePath)
		}

		logBuffer?.write(formatLine(content, record))
	}

	/**
	 * Produces lines like [time][I][main:Net]connected for level 3, thread main and tag Net,
	 * ending in a newline.
	 */
	private fun formatLine(content: String, record: LogRecord): String {
		val sb = String.format("[%s][%s][%s:%s]%s\n", dateFormat.format(Date(record.time)), levelName(record.level), record.threadName,
				record.tagName, content)
		return sb
	}

	private fun flushBuffer() {
		logBuffer?.flushAsync()
	}

	private fun releaseBuffer() {
		logBuffer?.release()
		// Clearing the field makes the next write build a new buffer.
		logBuffer = null
	}

	/**
	 * Level 2 and any value outside 1 and 3 to 6 print as D.
	 */
	private fun levelName(level: Int): String = when (level) {
		1 -> {
			"V"
		}
		3 -> {
			"I"
		}
		4 -> {
			"W"
		}
		5 -> {
			"E"
		}
		6 -> {
			"Wtf"
		}
		else -> {
			"D"
		}
	}

	companion object {

		private const val LOG_TAG = "LogService"

		private const val ACTION_WRITE_LOG = "writeLog"
		private const val ACTION_FLUSH_ASYNC = "flushAsync"
		private const val ACTION_RELEASE = "release"

		private const val KEY_LOG_FILE = "logFile"
		private const val KEY_LOG_CONTENT = "logContent"
		private const val KEY_LOG_TIME = "logTime"
		private const val KEY_LOG_LEVEL = "logLevel"
		private const val KEY_LOG_THREAD_NAME = "threadName"
		private const val KEY_LOG_TAG_NAME = "tagName"
	}
}
