/*
 * Converts a recorded wav or amr file into an ogg file in a per-user cache folder, then hands the
 * ogg to JobService as a new file job. Jobs share the convert group, so they run one at a time,
 * and are persisted. A failed encode throws ConvertException, which is retried until a run limit;
 * on cancel the source goes back to JobService if it still passes a size check.
 */
package com.galvavia.job

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.galvavia.common.BaseApplication
import com.galvavia.media.AudioConverter
import com.galvavia.media.OggEncoder
import com.galvavia.service.JobService
import com.galvavia.support.FileSizeFormatter
import com.galvavia.support.SupportHelper
import com.zzwx.log.Logger
import java.io.File
import java.io.Serializable

class AudioConvertJob(//是待转object化的文件，而非已经转换过的
        private val sourceFile: File) : Job(Params(300).groupBy("convert").persist()), Serializable {

    @Throws(Throwable::class)
    override fun onRun() {
        // A missing source, or an extension other than wav or amr, ends the run without error, so
        // the job completes with nothing converted.
        if (sourceFile.exists()) {
            val file = AudioUploadJob.convertedFile(sourceFile)
            // The convert folder is created first so the encoder has a directory to write into.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs()
            }

            Logger.debug(true, "convert output file is $file")

            var converted = false
            when (sourceFile.extension) {
                "wav" -> {
                    converted = OggEncoder(sourceFile, file).encode(0.1f)
                    Logger.debug(true, "convert wav file to ogg file state is $converted")
                    if (!converted) {
                        throw ConvertException()
                    }
                    JobService.startFileJob(BaseApplication.getInstance(), file)
                }
                "amr" -> {
                    converted = AudioConverter()
                            .convert(sourceFile.getAbsolutePath(), file.getAbsolutePath(), 0.1f)
                    Logger.debug(true, "convert amr file to ogg file state is $converted")
                    if (!converted) {
                        throw ConvertException()
                    }
                    JobService.startFileJob(BaseApplication.getInstance(), file)
                }
            }
        }
    }

    override fun onAdded() {
        Logger.verbose(true, "add convert job success: " + sourceFile)
    }

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        // Runs 1 to 7 are retried with no delay set here; a failure on run 8 cancels the job and
        // triggers onCancel.
        return if (runCount > 7) {
            RetryConstraint.CANCEL
        } else {
            RetryConstraint.RETRY
        }
    }

    override fun onCancel(runCount: Int, throwable: Throwable?) {
        val isRemoveAudio = SupportHelper.AppSettings.isAutoDeleteRecordWhenUpload()
        Logger.info(true, "cancel upload audio task, file "
                + sourceFile + " exits is " + sourceFile.exists()
                + ", configure auto delete is " + isRemoveAudio)
        // Only a source that exists and for which getAvailableBytes reports more than 1024 is sent
        // back to JobService.
        if (!sourceFile.exists() || FileSizeFormatter.getAvailableBytes(sourceFile) <= 1024) {
            Logger.info("cancel convert amr job")
            return
        }

        Logger.info("rejoin background job")
        val context = applicationContext
        JobService.startFileJob(context, sourceFile)
    }

    class ConvertException : Exception()
}
