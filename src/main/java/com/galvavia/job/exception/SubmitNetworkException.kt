/*
 * Network failure raised during job submission, holding an optional code and message that toString
 * reports.
 */
package com.galvavia.job.exception

/**
 * 网络错误异常
 */
class SubmitNetworkException(private val code: String?, override val message: String?) : Throwable(message) {

    override fun toString(): String {
        return "SubmitNetworkException(code=$code, msg=$message)"
    }
}
