/*
 * Records audio into a fresh Ogg file per recording through VorbisRecorder, and keeps the current
 * file and a duration in whole seconds. startRecording builds the file and recorder only when none
 * is running, and stopRecording stops it and measures the duration. getValidAudioFile then hands
 * back the file unless it is under 200 bytes, in which case it deletes the file. A nested Handler
 * receives the encoder's status codes and logs them. On a negative code it clears the current
 * file, so a failed recording yields null from getValidAudioFile.
 */
package com.galvavia.support.audio

import android.os.Handler
import android.os.Message
import com.galvavia.common.BaseApplication
import com.galvavia.model.User
import com.galvavia.support.FileSizeFormatter
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.zzwx.log.Logger
import com.zzwx.utils.Utility
import org.xiph.vorbis.recorder.VorbisRecorder
import java.io.File
import java.lang.ref.SoftReference
import java.util.Date

class VorbisAudioRecorder {

    /**
     * Stays null until the first startRecording and is replaced on each new recording.
     */
    private var recorder: VorbisRecorder? = null
    private var audioFile: File? = null

    /**
     * Wall-clock milliseconds at the moment the encoder was started.
     */
    private var startTime: Long = 0
    private var duration = 0

    @Synchronized
    fun startRecording() {
        // While a recorder is still running, a second call does nothing and keeps the current
        // file.
        if (null == recorder || recorder!!.isStopped) {
            val fileSaveTo = createAudioFile()
            Logger.d("fileSaveTo: $fileSaveTo")
            IllegalArgumentException().printStackTrace()

            // Two recordings in the same second get the same name, and the existing file is then
            // reused rather than recreated.
            if (fileSaveTo.exists().not()) {
                Logger.info(true, "create new audio file: $fileSaveTo")
                fileSaveTo.createNewFile()
            }

            // A recorder writes to the file it was built with, so each recording gets its own.
            recorder = VorbisRecorder(fileSaveTo, recordingHandler)

            val source = SupportHelper.AppSettings.getAudioSource()
            recorder?.setSource(source)
            recorder?.start(8000, 1, 1f)

            startTime = System.currentTimeMillis()
            this.audioFile = fileSaveTo
        }
    }

    @Synchronized
    fun stopRecording() {
        recorder?.stop()

        System.gc()

        // Duration is counted only when recording began after the application's own start time.
        // For example, stopping 7,900 ms after start gives 7, because the division truncates.
        if (startTime > BaseApplication.getInstance().startTime) {
            duration = ((System.currentTimeMillis() - startTime) / 1000).toInt()
        } else {
            duration = 0
        }
    }

    private fun createAudioFile(): File {
        val currentUser = User.getInstance()
        // A logged-in user gets a directory named after their phone under the app cache, and
        // anyone else shares a common one.
        val parent = (if (currentUser.hasToken()) "${currentUser.phone!!}/Audio" else "/common/Audio").let {
            Utility.getAppCacheDir(BaseApplication.getInstance(), it)
        }
        if (!parent.exists()) {
            parent.mkdirs()
        }
        val date = Date(System.currentTimeMillis())
        // The name is "record" plus a 14-digit second-resolution timestamp.
        val timestamp = TimeUtils.formatTimestamp(date.time, "yyyyMMddHHmmss")
        return File(parent, "record$timestamp.ogg")
    }

    fun getValidAudioFile(): File? {
        // The length is -1 when there is no file, and it is used only for the log line.
        val len = audioFile?.takeIf { it.exists() }?.let { FileSizeFormatter.getAvailableBytes(it) } ?: -1
        Logger.verbose(true, "audio exits, $audioFile, size: $len")
        // Recordings smaller than 200 bytes are treated as empty and discarded
        audioFile?.run {
            if (exists()) {
                // A 150-byte file is deleted and null is returned, while a 200-byte file is kept.
                if (FileSizeFormatter.getAvailableBytes(this) < 200) {
                    delete()
                    audioFile = null
                }
            }
        }
        return audioFile
    }

    companion object {

        /**
         * Lets the nested handler reach the private logStatus.
         */
        private fun postStatus(recorder: VorbisAudioRecorder, st: String) {
            recorder.logStatus(st)
        }

        /**
         * Lets the nested handler clear the private audioFile.
         */
        private fun setAudioFile(recorder: VorbisAudioRecorder, audioFile: File?) {
            recorder.audioFile = audioFile
        }

        // Receives the encoder status messages; failures drop the current audio file
        class RecorderHandler(recorder: VorbisAudioRecorder) : Handler() {

            /**
             * Through the SoftReference, a recorder that has been collected makes every message a
             * no-op.
             */
            private val oggRecorder by lazy { SoftReference(recorder) }

            override fun handleMessage(msg: Message) {
                // Codes -3 to -1 log an error and drop the file, codes 0 to 2 only log, and any
                // other code is ignored.
                when (msg.what) {
                    -3 -> {
                        oggRecorder.get()?.let { postStatus(it, "You're device does not support this configuration") }
                        oggRecorder.get()?.let { setAudioFile(it, null) }
                    }
                    -2 -> {
                        oggRecorder.get()?.let { postStatus(it, "The encoder failed for an unknown reason!") }
                        oggRecorder.get()?.let { setAudioFile(it, null) }
                    }
                    -1 -> {
                        oggRecorder.get()?.let { postStatus(it, "There was an error initializing.  Try changing the recording configuration") }
                        oggRecorder.get()?.let { setAudioFile(it, null) }
                    }
                    0 -> oggRecorder.get()?.let { postStatus(it, "The encoder has finished successfully") }
                    1 -> oggRecorder.get()?.let { postStatus(it, "Starting to encode") }
                    2 -> oggRecorder.get()?.let { postStatus(it, "Stopping the encoder") }
                }
            }
        }
    }

    /**
     * Created on the first startRecording, then shared by every recorder this instance builds.
     */
    private val recordingHandler by lazy { RecorderHandler(this) }

    private fun logStatus(s: String) {
        Logger.e(s)
    }
}
