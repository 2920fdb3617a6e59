/*
 * Uploads one audio file to object storage under a date-named folder and, when the app setting
 * asks for it, deletes the local copy after the upload call returns. The companion object derives
 * object keys and converted-file paths; AudioConvertJob uses convertedFile to place its output.
 * Jobs need network, upload one by one in the audio group and are persisted, so uploadDate is
 * saved with them and a retried job keeps its date.
 */
package com.galvavia.job

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.galvavia.common.BaseApplication
import com.galvavia.model.User
import com.galvavia.service.JobService
import com.galvavia.support.OssUploader
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.zzwx.log.Logger
import com.zzwx.utils.DateFormatUtils
import java.io.File
import java.io.Serializable
import java.util.Arrays
import java.util.Date

open class AudioUploadJob(private val audioFile: File) : Job(Params(400).requireNetwork().groupBy("audio").persist()), Serializable {

    /**
     * Starts as the class-load date stamp. onAdded overwrites it with the current date, which then
     * picks the date folder in the key.
     */
    private var uploadDate: String = dateStamp

    @Throws(ClientException::class, ServiceException::class)
    override fun onRun() {
        Logger.debug(true, "pre-upload audio file: " + audioFile)

        if (audioFile.exists()) {

            // Example: call.amr added on one day gives voiceObjectPath of that day's yyyyMMdd
            // stamp plus /call.ogg, even if the upload runs on a later day.
            val objectKey = buildKeyInFolder(uploadDate, audioFile)

            // A ClientException or ServiceException skips the delete, leaves the file in place and
            // goes to shouldReRunOnThrowable.
            OssUploader().uploadFile(audioFile, objectKey)
            if (SupportHelper.AppSettings.isAutoDeleteRecordWhenUpload() && audioFile.exists()) {
                audioFile.delete()
            }

            Logger.debug(true, "upload audio file success " + audioFile)
        } else {
            Logger.debug(true, "upload failed because audio file does not exist")
        }
    }

    override fun onAdded() {
        Logger.verbose(true, "add upload audio job success: " + audioFile)
        uploadDate = TimeUtils.formatTimestamp(Date().time, "yyyyMMdd")
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        // Every failure is retried with a delay that doubles per run, starting from 10 ms. No
        // CANCEL is returned here, so onCancel follows only from the queue's own limits or an
        // outside cancel.
        return RetryConstraint.createExponentialBackoff(runCount, 10)
    }

    override fun onCancel(runCount: Int, throwable: Throwable?) {
        val isRemoveAudio = SupportHelper.AppSettings.isAutoDeleteRecordWhenUpload()
        Logger.info(true, "cancel upload audio task, file "
                + audioFile + " exits is " + audioFile.exists()
                + ", configure auto delete is " + isRemoveAudio)
        if (!audioFile.exists()) {
            return
        }
        Logger.debug(true, "re add new job in background!")
        val context = applicationContext
        JobService.startFileJob(context, audioFile)
    }

    companion object UploadPathHelper {

        // taken once when the class is loaded
        private val dateStamp: String = TimeUtils.formatTimestamp(Date().time, "yyyyMMdd")

        fun buildDatedKey(file: File): String {
            return OssUploader.voiceUrl(dateStamp) + "/" + outputFileName(file)
        }

        private fun buildKeyInFolder(folderName: String, file: File): String {
            return OssUploader.voiceObjectPath(folderName) + "/" + outputFileName(file)
        }

        private fun outputFileName(file: File): String {
            // The match is case-sensitive: call.AMR is not convertible and keeps its name, while
            // call.wav becomes call.ogg.
            return if (isConvertible(file)) {
                file.nameWithoutExtension + ".ogg"
            } else {
                file.name
            }
        }

        fun isConvertible(file: File): Boolean {
            return Arrays.asList("amr", "wav").contains(file.extension)
        }

        fun convertedFile(file: File): File {
            // For a.wav this gives the record cache path, then the current user's phone, then
            // convert/a.ogg.
            val outputPath = DateFormatUtils.getRecordCachePath(BaseApplication.getInstance()) + "/" +
                    User.getInstance().phone + "/convert"
            return File(outputPath, file.nameWithoutExtension + ".ogg")
        }
    }
}
