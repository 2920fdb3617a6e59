package com.galvavia.job.exception

/**
 * 提交任务自定义异常
 * @param code 异常码
 * @param message 文字信息
 */
class SubmitException(public val code: String?, override val message: String?) : Throwable(message) {

    override fun toString(): String {
        return "SubmitException(code=$code, msg=$message)"
    }
}
