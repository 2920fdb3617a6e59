/*
 * Sends one follow-up submission to the CRM API with the same null and success checks as the other
 * submit jobs. Only when both checks pass does it broadcast the customer-state-changed action
 * through EventManager. Failures follow SubmitJob's retry rules, and requeueInBackground hands the
 * submission to JobService.startSubmit.
 */
package com.galvavia.job

import android.content.Intent
import com.galvavia.common.EventManager
import com.galvavia.http.CrmApi
import com.galvavia.job.exception.SubmitException
import com.galvavia.job.exception.SubmitNetworkException
import com.galvavia.model.task.Submition
import com.galvavia.service.JobService
import com.zzwx.log.Logger
import java.io.Serializable

class FollowSubmitJob(private val submission: Submition) : SubmitJob(), Serializable {

    @Throws(Throwable::class)
    override fun onRun() {
        val data = CrmApi.getInstance().submitCustomerSync(submission)
        Logger.debug(true, "submit follow log over, response $data")

        if (data == null) {
            val errorCode = "404"
            val message = "submit record info error or network error because response is null!"
            throw SubmitNetworkException(errorCode, message)
        }
        if (!data.optBoolean("success")) {
            val errorCode = data.optString("code")
            val errorMessage = data.optString("error")
            throw SubmitException(errorCode, errorMessage)
        }

        // Reached only after a successful reply, so listeners hear about a customer change only
        // for an accepted submission.
        EventManager.manager.sendCustomerStateBroadcast(Intent("com.galvavia.telecat.customer_state_changed"))
    }

    override fun onAdded() {
        Logger.info("submit job add in")
    }

    override fun requeueInBackground() {
        val context = applicationContext
        JobService.startSubmit(context, submission)
    }
}
