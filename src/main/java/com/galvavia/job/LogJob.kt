/*
 * Uploads one log file to object storage under a key made from the file's base name and the given
 * phone. The file is deleted afterwards only when the uploader reports success and
 * deleteAfterUpload is set. Jobs need network, run one at a time in the log group and are
 * persisted.
 */
package com.galvavia.job

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.galvavia.support.OssUploader
import com.zzwx.log.Logger
import java.io.File
import java.io.Serializable

class LogJob(
        private val logFile: File,
        private val deleteAfterUpload: Boolean,
        private val phone: String) : Job(Params(100).requireNetwork().groupBy("log").persist()), Serializable {

    @Throws(ClientException::class, ServiceException::class)
    override fun onRun() {
        Logger.debug(true, "pre-upload log file: " + logFile)

        if (logFile.exists()) {
            val uploader = OssUploader()
            val objectKey = logFile.nameWithoutExtension + "/" + phone
            val state = uploader.uploadUserLog(logFile, objectKey)
            // A false result without an exception still ends the job as done, so that file is not
            // retried and stays on disk.
            if (state && deleteAfterUpload) {
                logFile.delete()
            }
        }
    }

    override fun onAdded() {
        Logger.info("log file add in job!")
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        return RetryConstraint.createExponentialBackoff(runCount, 10)
    }

    override fun onCancel(runCount: Int, throwable: Throwable?) {
        // Nothing is requeued here, so a cancelled log file stays on disk.
        Logger.info("log file upload task is canceled")
    }

    companion object LogPathHelper {

        fun buildLogPath(logFile: File, phone: String): String {
            return OssUploader.logUrlBase +
                    "/" + logFile.nameWithoutExtension +
                    "/" + phone +
                    "/" + OssUploader.deviceModel +
                    "/" + logFile.name
        }
    }
}
