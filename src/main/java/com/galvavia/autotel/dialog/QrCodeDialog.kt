/*
 * Dialog that shows a QR code image loaded from a URL, with save and share buttons. Saving
 * downloads the image through Glide on a worker thread, falls back to the picture already on
 * screen, and then writes it to the system album on the main thread. Sharing downloads the file
 * through ShareHelper, decodes it and offers a bottom sheet that sends the bitmap to WeChat
 * moments or a WeChat chat. The dialog sizes itself to 85% of the screen width and ignores taps
 * outside.
 */
package com.galvavia.autotel.dialog

import android.app.Activity
import android.content.DialogInterface
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.support.v7.widget.AppCompatImageView
import android.text.Html
import android.view.Gravity
import android.view.View
import android.widget.Toast
import com.bumptech.glide.Glide
import com.cocosw.bottomsheet.BottomSheet
import com.galvavia.autotel.R
import com.galvavia.autotel.pub.ImageRequest
import com.galvavia.autotel.pub.ShareHelper
import com.galvavia.model.User
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.zzwx.utils.DateFormatUtils
import java.io.File
import kotlin.concurrent.thread

class QrCodeDialog(private val activity: Activity, private val qrCodeUrl: String)
    : WaveDialog(activity) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_qr_code, null)
        setContentView(view)
        // Read only after setContentView: inflating with a null parent leaves the view without
        // layout params, and attaching it to the window supplies them.
        val layoutParams = view.layoutParams
        val widthPixels = context.resources.displayMetrics.widthPixels
        // For example, a 1080-pixel-wide screen gives a dialog 918 pixels wide.
        layoutParams.width = (widthPixels * 0.85f).toInt()
        view.layoutParams = layoutParams
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.close_dialog).setOnClickListener {
            dismiss()
        }
        findViewById<View>(R.id.save).setOnClickListener {
            getWaveViewProperty()
        }
        findViewById<AppCompatImageView>(R.id.qrcode_view).apply {
            Glide.with(this@QrCodeDialog.context)
                    .load(qrCodeUrl)
                    .into(this)
        }
        findViewById<View>(R.id.share).setOnClickListener {
            // The bitmap is decoded from the downloaded file only once the download reports
            // completion, and then handed to the share sheet.
            ShareHelper.downloadFile(qrCodeUrl, onComplete = {
                val bitmap = BitmapFactory.decodeFile(it.absolutePath)
                showShareSheet(bitmap)
            })
        }
    }

    private fun showShareSheet(bitmap: Bitmap) {
        // Item ids 0 and 1 pick the target; the cancel item uses id -1, which matches neither
        // branch and so shares nothing.
        BottomSheet.Builder(activity)
                .titleTextSize(13f)
                .title("分享到")
                .sheet(0, "朋友圈", Gravity.CENTER)
                .sheet(1, "微信好友", Gravity.CENTER).divider()
                .sheet(-1, Html.fromHtml(context.getString(R.string.cancel_dialog)), 17)
                .listener(DialogInterface.OnClickListener { _, which ->
                    if (which == 0) {
                        // Id 0 (the moments) passes toFriend = false and id 1 (a friend) passes true.
                        // shareBitmap then maps false to the timeline scene and true to a chat.
                        shareBitmap(bitmap = bitmap, toFriend = false)
                    } else if (which == 1) {
                        shareBitmap(bitmap = bitmap, toFriend = true)
                    }
                })
                .build().show()
    }

    private fun shareBitmap(bitmap: Bitmap, toFriend: Boolean) {
        // Builds a WeChat image share for the bitmap, with the scene chosen from toFriend.
        ImageRequest
                .ImageShareBuilder
                .with(context)
                .setType(1)
                .setScene(if (toFriend) SendMessageToWX.Req.WXSceneSession else SendMessageToWX.Req.WXSceneTimeline)
                .setBitmap(bitmap)
                .share()
    }

    /**
     * The drawable is read here, on the main thread, before the worker starts, because view access
     * is not allowed off the main thread.
     */
    private fun getWaveViewProperty() {
        val appCompatImageView = findViewById<AppCompatImageView>(R.id.qrcode_view)
        val drawable = appCompatImageView.drawable
        thread {
            // submit().get() blocks until the download finishes, so it runs inside the worker
            // thread; any failure becomes null, which sends the flow to the drawable fallback.
            val file = try {
                Glide
                        .with(context)
                        .downloadOnly()
                        .load(qrCodeUrl)
                        .submit()
                        .get() as File?
            } catch (e: Exception) {
                null
            }
            if (file != null) {
                // This bitmap belongs to this method alone, so it is recycled right after it is
                // saved.
                val bitmap = BitmapFactory.decodeFile(file.absolutePath)
                // Saving and the toast are posted to the main looper, since Toast must be shown
                // from a thread with a Looper.
                Handler(Looper.getMainLooper()).post {
                    saveImageToAlbum(bitmap)
                    bitmap.recycle()
                }
            } else if (drawable != null) {
                // The shown picture's own bitmap may come back, so it is not recycled.
                val bitmap = DateFormatUtils.BitmapUtils.drawableToBitmap(drawable)
                // When neither the download nor a displayed drawable is available, nothing is
                // saved and no toast appears.
                Handler(Looper.getMainLooper()).post {
                    saveImageToAlbum(bitmap)
                }
            }
        }
    }

    private fun saveImageToAlbum(bitmap: Bitmap) {
        // Inserts the bitmap into MediaStore with the current user's name plus a fixed suffix as
        // the title and an empty description.
        MediaStore.Images.Media.insertImage(context.contentResolver, bitmap, User.getInstance().name + "的名片码", "")
        Toast.makeText(context, "已保存到相册", Toast.LENGTH_SHORT).show()
    }

}
