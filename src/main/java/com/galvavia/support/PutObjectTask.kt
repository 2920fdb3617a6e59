package com.galvavia.support

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult

/**
 * One upload in the background, reporting its progress and outcome to the callback (on the
 * storage client's threads).
 */
class PutObjectTask(
    private val client: OSS,
    private val request: PutObjectRequest,
    private val callback: UploadCallback
) {
    interface UploadCallback {
        fun onProgress(currentSize: Long, totalSize: Long)
        fun onSuccess()
        fun onFailure(ossErrorMsg: String?)
    }

    /**
     * Each call starts one more upload of the same request.
     */
    fun start() {
        // The progress callback is set before the upload starts. Its first argument, the request,
        // is ignored.
        request.setProgressCallback { _, currentSize, totalSize -> callback.onProgress(currentSize, totalSize) }
        client.asyncPutObject(request, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult?) = callback.onSuccess()

            override fun onFailure(request: PutObjectRequest?, clientException: ClientException?, serviceException: ServiceException?) =
                callback.onFailure(serviceException?.rawMessage ?: clientException?.message)
        })
    }
}
