/*
 * Sends one call record to the CRM API and turns a bad result into exceptions that SubmitJob uses
 * to choose between retrying and cancelling. A null response throws SubmitNetworkException. A
 * reply whose success is not true throws SubmitException with the server's code and error text.
 * requeueInBackground passes the same submission to JobService.startSubmitDial.
 */
package com.galvavia.job

import com.galvavia.http.CrmApi
import com.galvavia.job.exception.SubmitException
import com.galvavia.job.exception.SubmitNetworkException
import com.galvavia.model.task.Submition
import com.galvavia.service.JobService
import com.zzwx.log.Logger
import java.io.Serializable

class DialSubmitJob(private val submission: Submition) : SubmitJob(), Serializable {

    @Throws(Throwable::class)
    override fun onRun() {
        val data = CrmApi.getInstance().submitCallRecord(submission)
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
    }

    override fun onAdded() {
        Logger.debug(true, "dial job add in")
    }

    override fun requeueInBackground() {
        val context = applicationContext
        JobService.startSubmitDial(context, submission)
    }
}
