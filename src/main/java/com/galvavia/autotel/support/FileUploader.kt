package com.galvavia.autotel.support

import android.os.Handler
import android.os.Looper
import com.galvavia.support.OssUploader
import com.galvavia.support.PutObjectTask
import java.io.File

/**
 * Puts pictures into the object storage through OssUploader (its image folder), one after another,
 * and reports on the main thread: progress(files done, files in all) after each file, then
 * done(the addresses of the pictures stored, the files that failed), in the order of the files.
 */
class FileUploader {
    private val handler = Handler(Looper.getMainLooper())

    fun upload(files: List<File>, progress: (current: Int, total: Int) -> Unit,
               done: (success: List<String>, failed: List<File>) -> Unit) {
        val uploader = OssUploader()
        val success = ArrayList<String>()
        val failed = ArrayList<File>()

        // One file at a time: the next upload only starts from the previous file's callback, so
        // both lists keep the files' order.
        fun uploadFrom(index: Int) {
            if (index >= files.size) {
                // An empty list calls done at once with two empty lists, and progress never runs.
                handler.post { done(success, failed) }
                return
            }
            val file = files[index]
            uploader.uploadFileAsync(file, object : PutObjectTask.UploadCallback {
                // Byte progress within a file is not passed on; progress is only reported per
                // file.
                override fun onProgress(currentSize: Long, totalSize: Long) {
                }

                override fun onSuccess() {
                    // OssUploader keeps a picture in its image folder under the file's own name.
                    success.add(OssUploader.OssPaths.baseUrl() + "/dxm/img/" + file.name)
                    next()
                }

                override fun onFailure(ossErrorMsg: String?) {
                    failed.add(file)
                    next()
                }

                private fun next() {
                    // Failures count as done too. E.g. with 3 files where the second fails: 1/3,
                    // 2/3, 3/3, then done with two addresses and one file.
                    handler.post { progress(index + 1, files.size) }
                    uploadFrom(index + 1)
                }
            })
        }
        uploadFrom(0)
    }
}
