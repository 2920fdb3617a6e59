package com.galvavia.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.IBinder
import android.os.RemoteException
import android.telephony.PhoneStateListener
import android.telephony.TelephonyManager
import com.galvavia.job.AudioUploadJob
import com.galvavia.model.task.Submition
import com.galvavia.service.call.CallTaskPacket
import com.galvavia.service.call.RecordPacket
import com.galvavia.service.ipc.IRecordBinder
import com.galvavia.support.TimeUtils
import com.galvavia.support.audio.VorbisAudioRecorder
import com.zzwx.log.Logger
import java.io.File

/**
 * Makes the calls the dial screens hand it (setExpectedPhone) and records them: while the call is
 * off the hook its audio is recorded. When it ends, the recording is queued for upload
 * (JobService), a call from the dial pad is submitted with the recording's address, and
 * com.galvavia.telecat.RECORD_COMPLETE is broadcast with a RecordPacket.
 */
open class RecordService : Service() {

    /** The binder that screens get: the recording calls, and setExpectedPhone. */
    abstract class IDaemonBinder : IRecordBinder.RecordBinderStub() {
        /** Dials the packet's task; phone is the number without any call prefix. */
        @Throws(RemoteException::class)
        abstract fun setExpectedPhone(phone: String, packetBase64: String)
    }

    private val recorder = VorbisAudioRecorder()
    private var expectedPhone: String? = null
    private var task: CallTaskPacket? = null
    private var callTime = 0L
    private var recordCount = 0
    private var lastRecordPath: String? = null

    private val telephony: TelephonyManager
        get() = getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager

    private val stateListener = object : PhoneStateListener() {
        override fun onCallStateChanged(state: Int, phoneNumber: String?) {
            onCallState(state)
        }
    }

    private val binder = object : IDaemonBinder() {
        override fun setExpectedPhone(phone: String, packetBase64: String) {
            val packet = CallTaskPacket.fromBase64(packetBase64) ?: return
            expectedPhone = phone
            task = packet
            Logger.info(true, "dial ${packet.number} for ${packet.from}")
            startActivity(Intent(Intent.ACTION_CALL, Uri.parse("tel:" + Uri.encode(packet.number)))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        }

        override fun startRecording() = recorder.startRecording()

        override fun getRecordCount(): Int = recordCount

        override fun getLastRecordPath(): String? = lastRecordPath

        override fun renameRecord(path: String, name: String): Boolean {
            val file = File(path)
            return file.exists() && file.renameTo(File(file.parentFile, name))
        }

        override fun getRecordPath(extension: String): String? =
            lastRecordPath?.let { File(it).parentFile?.let { dir -> File(dir, File(it).nameWithoutExtension + "." + extension).path } }
    }

    override fun onCreate() {
        super.onCreate()
        telephony.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE)
    }

    override fun onDestroy() {
        telephony.listen(stateListener, PhoneStateListener.LISTEN_NONE)
        super.onDestroy()
    }

    override fun onBind(intent: Intent?): IBinder = binder

    private fun onCallState(state: Int) {
        when (state) {
            TelephonyManager.CALL_STATE_OFFHOOK -> if (task != null && callTime == 0L) {
                callTime = System.currentTimeMillis()
                recorder.startRecording()
            }
            TelephonyManager.CALL_STATE_IDLE -> if (callTime > 0L) {
                recorder.stopRecording()
                finishCall(recorder.getValidAudioFile(), System.currentTimeMillis())
            }
        }
    }

    private fun finishCall(file: File?, endTime: Long) {
        val packetTask = task
        val url = file?.let { AudioUploadJob.buildDatedKey(it) }
        if (file != null) {
            recordCount++
            lastRecordPath = file.path
            JobService.startFileJob(this, file)
        }
        if (packetTask?.from == ACTION_DIAL) {
            val seconds = ((endTime - callTime) / 1000).toInt()
            JobService.startSubmitDial(this, Submition().apply {
                phone = expectedPhone
                callTime = TimeUtils.formatTimestamp(this@RecordService.callTime, TIME_FORMAT)
                this.endTime = TimeUtils.formatTimestamp(endTime, TIME_FORMAT)
                duration = seconds
                actualDuration = seconds
                recordingDuration = if (file != null) seconds else 0
                recordingUrl = url
            })
        }
        sendBroadcast(Intent(ACTION_RECORD_COMPLETE).setPackage(packageName)
            .putExtra("pack", RecordPacket(packetTask, callTime, endTime, file?.path, url)))
        task = null
        expectedPhone = null
        callTime = 0L
    }

    companion object {
        const val ACTION_RECORD_COMPLETE = "com.galvavia.telecat.RECORD_COMPLETE"
        const val ACTION_DIAL = "com.galvavia.telecat.DIAL"
        private const val TIME_FORMAT = "yyyy-MM-dd HH:mm:ss"
    }
}
