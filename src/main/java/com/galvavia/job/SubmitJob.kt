/*
 * Shared retry policy for the CRM submit jobs. A SubmitException cancels at once without
 * requeueing. Any other failure backs off from 30 ms, doubling per run; if the job still ends up
 * cancelled, it calls requeueInBackground so the subclass hands its data back to JobService.
 */
package com.galvavia.job

import com.birbit.android.jobqueue.Job
import com.birbit.android.jobqueue.Params
import com.birbit.android.jobqueue.RetryConstraint
import com.galvavia.job.exception.SubmitException
import com.zzwx.log.Logger
import java.io.Serializable

abstract class SubmitJob : Job(Params(500).requireNetwork().groupBy("schedule").persist()), Serializable {

    override fun shouldReRunOnThrowable(throwable: Throwable, runCount: Int, maxRunCount: Int): RetryConstraint {
        Logger.error("retry time $runCount" + ": " + throwable.message)
        return if (throwable is SubmitException) {
            Logger.error("error code is " + throwable.code)
            RetryConstraint.CANCEL
        } else {
            RetryConstraint.createExponentialBackoff(runCount, 30)
        }
    }

    override fun onCancel(runCount: Int, throwable: Throwable?) {
        Logger.warn("cancel submit job")
        if (throwable !is SubmitException) {
            requeueInBackground()
        }
    }

    protected abstract fun requeueInBackground()
}
