package com.galvavia.support

import android.os.Build
import com.alibaba.sdk.android.oss.ClientConfiguration
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.OSS
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.galvavia.common.BaseApplication
import com.galvavia.common.LibSecret
import com.galvavia.telcore.R
import java.io.File
import java.net.URI

/**
 * Puts files into the app's bucket of object storage (the oss_bucket setting), which is reached at
 * its own domain (oss_endpoint): call recordings under a dated voice folder, logs and pictures. An
 * object's address is OssPaths.baseUrl() + "/" + its key.
 */
class OssUploader {
    private val context = BaseApplication.getInstance()
    /**
     * Missing keys become "", which turns off signing in request.
     */
    private val appId: String = LibSecret.getOSSAppId(context) ?: ""
    private val appSecret: String = LibSecret.getAppKeySecret(context) ?: ""
    /**
     * Built on the first upload, so the endpoint is read from the resources at that time.
     */
    private val client: OSS by lazy {
        // A bucket given by IP address is named to it by the Host header.
        val configuration = ClientConfiguration().apply { ipWithHeader = URI(OssPaths.endpoint()).authority }
        OSSClient(context, OssPaths.endpoint(), OSSPlainTextAKSKCredentialProvider(appId, appSecret), configuration)
    }

    /**
     * Every upload goes to the one bucket named in the resources.
     */
    private fun request(key: String, file: File) = PutObjectRequest(OssPaths.bucket(), key, file.absolutePath).apply {
        // Without the app's keys there is nothing to sign with, and the request goes unsigned.
        setIsAuthorizationRequired(appId.isNotEmpty() && appSecret.isNotEmpty())
    }

    /** Puts the file under the key; throws what the storage reports. */
    @Throws(ClientException::class, ServiceException::class)
    fun uploadFile(file: File, objectKey: String) {
        // Blocks until the upload is done, so this must be called off the main thread.
        client.putObject(request(objectKey, file))
    }

    /** Puts a log file in the log folder under the key; false when it failed. */
    fun uploadUserLog(file: File, key: String): Boolean = try {
        // For example, key "a.zip" is stored as "dxm/log/a.zip".
        uploadFile(file, "$LOG_PATH/$key")
        true
    } catch (e: ClientException) {
        e.printStackTrace()
        false
    } catch (e: ServiceException) {
        e.printStackTrace()
        false
    }

    /** Puts a picture in the image folder under its own name, reporting to the callback. */
    fun uploadFileAsync(file: File, callback: PutObjectTask.UploadCallback) {
        // Pictures with the same file name share a key, so a later upload replaces the earlier
        // one.
        PutObjectTask(client, request("$IMAGE_PATH/${file.name}", file), callback).start()
    }

    companion object {
        /**
         * A date folder such as "20190312" gives the prefix "dxm/voice/20190312".
         */
        private const val VOICE_PATH = "dxm/voice"
        private const val LOG_PATH = "dxm/log"
        private const val IMAGE_PATH = "dxm/img"

        /** The key prefix of the recordings of one folder (a date, yyyyMMdd). */
        fun voiceObjectPath(folder: String): String = "$VOICE_PATH/$folder"

        /** The address of the recordings of one date folder. */
        fun voiceUrl(dateStamp: String): String = OssPaths.baseUrl() + "/" + voiceObjectPath(dateStamp)

        val logUrlBase: String
            get() = OssPaths.baseUrl() + "/" + LOG_PATH

        val deviceModel: String
            get() = Build.MODEL
    }

    /**
     * baseUrl is the endpoint itself, so object addresses use the bucket's own domain.
     */
    object OssPaths {
        fun endpoint(): String = BaseApplication.getInstance().getString(R.string.oss_endpoint)

        fun bucket(): String = BaseApplication.getInstance().getString(R.string.oss_bucket)

        /** The bucket's address (its domain), without a trailing "/". */
        fun baseUrl(): String = endpoint()
    }
}
