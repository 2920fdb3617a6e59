package com.galvavia.support

import com.galvavia.common.BaseApplication
import com.zzwx.utils.DateFormatUtils
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * Downloads a file (e.g. a call recording) over HTTP into a folder under the app's cache
 * (DateFormatUtils.getFile), under the name that the address ends with. The listener is called on
 * the download's thread.
 */
class FileDownloader private constructor() {

    interface DownloadListener {
        /** The folder that now holds the file. */
        fun onSuccess(path: String)

        /** How much of the file has come, in percent. */
        fun onProgress(progress: Int)

        fun onFailure()
    }

    private val client = OkHttpClient()

    fun download(url: String, folder: String, listener: DownloadListener) {
        // The folder is worked out now but created only once a good response arrives.
        val dir = DateFormatUtils.getFile(BaseApplication.getInstance(), folder)
        val request = try {
            // A URL that OkHttp cannot parse fails at once, on the caller's thread.
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            listener.onFailure()
            return
        }
        client.newCall(request).enqueue(object : Callback {
            // Network errors are reported on OkHttp's thread.
            override fun onFailure(call: Call, e: IOException) = listener.onFailure()

            override fun onResponse(call: Call, response: Response) {
                val body = response.body()
                // This fails on a non-2xx status, on a missing body or when the folder cannot be
                // made. Closing the response releases its connection.
                if (!response.isSuccessful || body == null || !(dir.isDirectory || dir.mkdirs())) {
                    response.close()
                    listener.onFailure()
                    return
                }
                // A file of the same name is overwritten.
                val file = File(dir, getFileName(url))
                try {
                    // The length is -1 when unknown, and then no progress is reported.
                    val total = body.contentLength()
                    var done = 0L
                    body.byteStream().use { input ->
                        file.outputStream().use { output ->
                            val buffer = ByteArray(8192)
                            while (true) {
                                val read = input.read(buffer)
                                if (read < 0) break
                                output.write(buffer, 0, read)
                                done += read
                                // For example, 512 of 2048 bytes gives 25.
                                if (total > 0) listener.onProgress((done * 100 / total).toInt())
                            }
                        }
                    }
                } catch (e: IOException) {
                    // The partly written file is removed, so no truncated file stays behind.
                    file.delete()
                    listener.onFailure()
                    return
                }
                // Reports the folder, not the file's path.
                listener.onSuccess(dir.absolutePath)
            }
        })
    }

    companion object {
        /**
         * One OkHttp client is shared by all downloads.
         */
        private val shared by lazy { FileDownloader() }

        @JvmStatic
        fun getInstance(): FileDownloader = shared

        /** The last part of the address's path: ".../voice/2019/a.ogg?x=1" gives "a.ogg". */
        @JvmStatic
        fun getFileName(url: String): String = url.substringBefore('?').substringAfterLast('/')
    }
}
