/*
 * Sends an updated call record to the CRM API. It throws SubmitNetworkException on a null response
 * and SubmitException with the server's code and error when success is not true. On success it
 * broadcasts the customer-state-changed action. Retry and cancel follow SubmitJob, and
 * requeueInBackground hands the record to JobService.startSubmitRecord.
 */
package com.galvavia.job

import android.content.Intent
import com.galvavia.common.EventManager
import com.galvavia.http.CrmApi
import com.galvavia.job.exception.SubmitException
import com.galvavia.job.exception.SubmitNetworkException
import com.galvavia.model.task.CallRecordSubmit
import com.galvavia.service.JobService
import com.zzwx.log.Logger
import java.io.Serializable

class UpdateFollowRecordJob(private val callRecord: CallRecordSubmit) : SubmitJob(), Serializable {

    @Throws(Throwable::class)
    override fun onRun() {
        val response = CrmApi.getInstance().updateCustomerSync(callRecord)
        Logger.debug("save record response: $response")

        if (response == null) {
            val errorCode = "404"
            val message = "submit record info error or network error because response is null!"
            throw SubmitNetworkException(errorCode, message)
        }
        // optBoolean gives false when success is missing, so a reply without that field is treated
        // as a refusal and cancels the job without requeueing.
        if (!response.optBoolean("success")) {
            val errorCode = response.optString("code")
            val errorMessage = response.optString("error")
            throw SubmitException(errorCode, errorMessage)
        }

        val action = "com.galvavia.telecat.customer_state_changed"
        EventManager.manager.sendCustomerStateBroadcast(Intent(action))
    }

    override fun onAdded() {
        Logger.debug(true, "record job add in")
    }

    override fun requeueInBackground() {
        val context = applicationContext
        JobService.startSubmitRecord(context, callRecord)
    }
}
