/*
 * Prepares one picked image for sending on a background thread and hands the result to a callback
 * on the main thread. The background step either copies the image unchanged into the image storage
 * directory, which is always the case for a GIF, or writes a scaled copy. Any non-GIF output also
 * gets a thumbnail. onPostExecute then passes the file and the final keep-original flag to the
 * callback, and skips the call when no file was produced.
 */
package com.galvavia.autotel.nim.action

import android.content.Context
import android.os.AsyncTask
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast
import com.galvavia.autotel.R
import com.netease.nim.uikit.common.util.file.AttachmentStore
import com.netease.nim.uikit.common.util.file.FileUtil
import com.netease.nim.uikit.common.util.media.ImageUtil
import com.netease.nim.uikit.common.util.storage.StorageType
import com.netease.nim.uikit.common.util.storage.StorageUtil
import com.netease.nim.uikit.common.util.string.MD5
import java.io.File
import java.lang.ref.WeakReference

internal class	ImageCompressTask(
		ctx: Context,
		returnOriginal: Boolean,
		photoPath: String,
		resultCallback: ((File, Boolean) -> Unit)?
    ) :
	AsyncTask<Void, Void, File>() {

    /**
     * Held weakly so the running task does not keep the context alive. If the context is gone, the
     * error toast is skipped.
     */
    private val contextRef: WeakReference<Context> = WeakReference(ctx)
    /**
     * Mutable because a GIF forces it to true during the background step; notifyResult reads the
     * final value.
     */
    private var keepOriginal = returnOriginal
    private val photoPath: String = photoPath
    private val resultCallback: ((File, Boolean) -> Unit)? = resultCallback

    override fun doInBackground(vararg params: Void?): File? {
        return compressImage(*params)
    }

    override fun onPostExecute(result: File?) {
        super.onPostExecute(result)
        notifyResult(result)
    }

    private fun compressImage(vararg params: Void?): File? {
        if (TextUtils.isEmpty(photoPath)) {
            return null
        }
        val extension = FileUtil.getExtensionName(photoPath)
		val gif = ImageUtil.isGif(extension)
		keepOriginal =  keepOriginal || gif
		// For example, a path ending in ".gif" is copied rather than scaled, even when
		// returnOriginal was false.
		if (keepOriginal) {
            // The copy is named from MD5.getStreamMD5 of the path plus the original extension, so
            // the same source always maps to the same destination name.
            val dstPath = StorageUtil.getWritePath(
                MD5.getStreamMD5(photoPath) + "." + extension,
                StorageType.TYPE_IMAGE
            )
            AttachmentStore.copy(photoPath, dstPath) // 拷贝到指定目录
            if (!gif) {
                ImageUtil.makeThumbnail(File(dstPath))
            }
            return File(dstPath)
        }
        // 压缩
        val compressFile =
            ImageUtil.getScaledImageFileWithMD5(File(photoPath), FileUtil.getExtensionName(photoPath))
        return if (compressFile == null) {
            // 压缩失败，提示错误
            contextRef.get()?.mainLooper?.let {
                Handler(it).post(object :Runnable{
                    override fun run() {
                        contextRef.get()?.run {
                            Toast.makeText(
                                this,
                                R.string.picker_image_error,
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    }

                })
            }
            null
        } else {
            // 生成略缩图
            ImageUtil.makeThumbnail(compressFile)
            compressFile
        }
    }

    private fun notifyResult(file: File?) {
        if (null != file && resultCallback != null) {
            val fileName = FileUtil.getFileNameNoEx(FileUtil.getFileNameFromPath(file.absolutePath))
            resultCallback(file, keepOriginal)
        }
    }

}
