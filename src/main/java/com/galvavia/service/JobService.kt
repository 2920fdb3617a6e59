/*
 * Turns start intents into background jobs on a shared job queue. Callers use the companion's
 * start helpers, which pack a payload into an explicit intent under one of the ACTION_ constants.
 * onStartCommand passes the intent to handleIntent, which reads the payload back under the same
 * extra keys. It then either wraps the payload in a matching job for the JobManager or forwards
 * the work to CoreService. The queue configuration lives in the companion, so it is built once per
 * process, while each service instance holds its own manager.
 */
package com.galvavia.service

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import android.text.TextUtils
import com.birbit.android.jobqueue.JobManager
import com.birbit.android.jobqueue.config.Configuration
import com.galvavia.common.BaseApplication
import com.galvavia.common.JobLogger
import com.galvavia.job.AudioConvertJob
import com.galvavia.job.AudioUploadJob
import com.galvavia.job.DialSubmitJob
import com.galvavia.job.FollowSubmitJob
import com.galvavia.job.LogJob
import com.galvavia.job.UpdateFollowRecordJob
import com.galvavia.model.User
import com.galvavia.model.task.CallRecordSubmit
import com.galvavia.model.task.Submition
import com.zzwx.log.Logger
import com.zzwx.utils.externalAudioDir1
import java.io.File
import kotlin.concurrent.thread

/**
 * These extra keys are shared by the companion's start helpers and handleIntent, so a payload put
 * under one key must be read back under the same key and type.
 */
private const val EXTRA_JOB = "com.galvavia.service.extra.JOB"
private const val EXTRA_PARAM = "com.galvavia.service.extra.PARAM"
private const val EXTRA_PARAM1 = "com.galvavia.service.extra.PARAM1"

class JobService : Service() {
  
  /**
   * Built on first access from the shared configuration; every enqueue, start and stop goes
   * through this one instance.
   */
  private val jobManager: JobManager by lazy {
    JobManager(configuration)
  }
  
  override fun onBind(intent: Intent?): IBinder? = null
  
  /**
   * START_STICKY asks the system to restart the service after it is killed, possibly with a null
   * intent, which handleIntent ignores because no branch matches a null action.
   */
  override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
    handleIntent(intent)
    return Service.START_STICKY
  }
  
  override fun onDestroy() {
    // jobManager.stop() runs on a new thread while super.onDestroy() continues without waiting for
    // it.
    thread {
      jobManager.stop()
    }
    super.onDestroy()
  }
  
  private fun handleIntent(intent: Intent?) {
    Logger.v(true, "JobService handle Intent:")
    Logger.v(true, intent)
    // Unknown or null actions fall through with no effect; each branch casts its extra to the type
    // the matching start helper stored.
    when (intent?.action) {
      ACTION_FILE_JOB -> {
        enqueueAudioFile(intent.getSerializableExtra(EXTRA_JOB) as File)
      }
      ACTION_LOCAL_CONVERT -> {
        convertLocalAudio(intent.getSerializableExtra(EXTRA_JOB) as File)
      }
      ACTION_LOG -> {
        enqueueLog(intent.getSerializableExtra(EXTRA_JOB) as File, intent.getBooleanExtra(EXTRA_PARAM, true),
            intent.getStringExtra(EXTRA_PARAM1))
      }
      ACTION_SUBMIT -> {
        enqueueFollowSubmit(intent.getSerializableExtra(EXTRA_JOB) as Submition)
      }
      ACTION_SUBMIT_DIAL -> {
        enqueueDialSubmit(intent.getSerializableExtra(EXTRA_JOB) as Submition)
      }
      ACTION_CONVERT -> {
        convertUrl(intent.getStringExtra(EXTRA_JOB))
      }
      ACTION_RESUME -> {
        resumeJobs()
      }
      ACTION_SUBMIT_RECORD -> {
        enqueueRecordUpdate(intent.getSerializableExtra(EXTRA_JOB) as CallRecordSubmit)
      }
    }
  }
  
  /**
   * Files that AudioUploadJob reports as convertible get an AudioConvertJob, and the rest are
   * uploaded as they are; addJobInBackground queues the job without blocking the caller.
   */
  private fun enqueueAudioFile(job: File) {
    val submitJob = if (AudioUploadJob.isConvertible(job)) {
      AudioConvertJob(job)
    } else {
      AudioUploadJob(job)
    }
    jobManager.addJobInBackground(submitJob)
  }
  
  private fun enqueueFollowSubmit(job: Submition) {
    val submitJob = FollowSubmitJob(job)
    jobManager.addJobInBackground(submitJob)
  }
  
  private fun enqueueRecordUpdate(job: CallRecordSubmit) {
    val submitJob = UpdateFollowRecordJob(job)
    jobManager.addJobInBackground(submitJob)
  }
  
  private fun enqueueDialSubmit(job: Submition) {
    val submitJob = DialSubmitJob(job)
    jobManager.addJobInBackground(submitJob)
  }
  
  private fun resumeJobs() {
    jobManager.start()
  }
  
  /**
   * Hands conversion of a remote URL to CoreService under the short extra keys k and u instead of
   * queuing a job here.
   */
  private fun convertUrl(url: String) {
    
    val intent = Intent(this, CoreService::class.java).apply {
      putExtra("k", "com.galvavia.telecat.core.TASK_CONVERT")
      putExtra("u", url)
    }
    startService(intent)
  }
  
  /**
   * Missing files are skipped. The cache path nests under the user's phone, so call.amr maps to
   * <audio dir>/<phone>/trans_audio/call.ogg, and that folder is created if absent. Only files
   * with the exact lowercase extension amr are queued for conversion; any other extension leaves
   * just the folder.
   */
  private fun convertLocalAudio(local: File) {
    if (!local.exists()) return
    val cacheDirectory = "${BaseApplication.getInstance().externalAudioDir1}/${User.getInstance().phone}/trans_audio"
    val target = File(cacheDirectory, "${local.nameWithoutExtension}.ogg")
    if (!target.parentFile.exists()) target.parentFile.mkdirs()
    if (local.extension == "amr") {
      val submitJob = AudioConvertJob(local)
      jobManager.addJobInBackground(submitJob)
    }
  }
  
  /**
   * Drops the request when the file is gone or the phone is null or empty; unique defaults to true
   * when the intent lacks it.
   */
  private fun enqueueLog(file: File, unique: Boolean, phone: String) {
    if (!file.exists() || TextUtils.isEmpty(phone)) return
    val submitJob = LogJob(file, unique, phone)
    jobManager.addJobInBackground(submitJob)
  }
  
  companion object {
    const val ACTION_FILE_JOB = "com.galvavia.service.action.FILE_JOB"
    const val ACTION_SUBMIT = "com.galvavia.service.action.SUBMIT"
    const val ACTION_SUBMIT_RECORD = "com.galvavia.service.action.SUBMIT_RECORD"
    const val ACTION_RESUME = "com.galvavia.service.action.RESUME"
    const val ACTION_CONVERT = "com.galvavia.service.action.CONVERT"
    const val ACTION_LOCAL_CONVERT = "com.galvavia.service.action.LOCAL_CONVERT"
    const val ACTION_SUBMIT_DIAL = "com.galvavia.service.action.SUBMIT_DIAL"
    const val ACTION_LOG = "com.galvavia.service.action.LOG"
    /**
     * Shared by every JobService instance in the process. The pool keeps 1 to 7 consumer threads
     * and adds one when waiting jobs per consumer exceed the load factor of 3, so 10 jobs on 3
     * consumers call for a fourth. Idle consumers are let go after 120 seconds.
     */
    private val configuration: Configuration by lazy {
      Configuration.Builder(BaseApplication.getInstance()).customLogger(JobLogger())
          .minConsumerCount(1)
          .maxConsumerCount(7)
          .loadFactor(3)
          .consumerKeepAlive(120)
          .build()
    }
    
    fun startFileJob(context: Context, job: File) {
      val intent = Intent(context, JobService::class.java).apply {
        action = JobService.ACTION_FILE_JOB
        putExtra(EXTRA_JOB, job)
      }
      context.startService(intent)
    }
    
    fun startSubmit(context: Context, job: Submition) {
      val intent = Intent(context, JobService::class.java).apply {
        action = JobService.ACTION_SUBMIT
        putExtra(EXTRA_JOB, job)
      }
      context.startService(intent)
    }
    
    fun startSubmitRecord(context: Context, job: CallRecordSubmit) {
      val intent = Intent(context, JobService::class.java).apply {
        action = JobService.ACTION_SUBMIT_RECORD
        putExtra(EXTRA_JOB, job)
      }
      context.startService(intent)
    }
    
    fun startSubmitDial(context: Context, job: Submition) {
      val intent = Intent(context, JobService::class.java).apply {
        action = JobService.ACTION_SUBMIT_DIAL
        putExtra(EXTRA_JOB, job)
      }
      context.startService(intent)
    }
    
    /**
     * startLog is the only helper that sets EXTRA_PARAM and EXTRA_PARAM1, which enqueueLog needs;
     * the others put just the payload.
     */
    fun startLog(context: Context, file: File, unique: Boolean, phone: String) {
      val intent = Intent(context, JobService::class.java).apply {
        action = ACTION_LOG
        putExtra(EXTRA_JOB, file)
        putExtra(EXTRA_PARAM, unique)
        putExtra(EXTRA_PARAM1, phone)
      }
      context.startService(intent)
    }
    
    fun startResume(context: Context) {
      val intent = Intent(context, JobService::class.java).apply {
        action = JobService.ACTION_RESUME
      }
      context.startService(intent)
    }
  }
}
