package com.galvavia.autotel.pub

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.support.v4.content.ContextCompat
import android.webkit.URLUtil
import com.galvavia.common.LibSecret
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXImageObject
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import java.io.ByteArrayOutputStream
import kotlin.math.max

/**
 * One message shared to WeChat through its OpenSDK, to a chat (scene 0) or to the moments (scene
 * 1), under the app id that LibSecret holds. ImageShareBuilder makes one of a picture or of a web
 * page.
 */
class ImageRequest internal constructor(
    private val context: Context,
    private val message: WXMediaMessage,
    private val scene: Int
) {

    /** Hands the message to WeChat; false when WeChat does not take it (e.g. it is not installed). */
    fun send(): Boolean {
        val appId = LibSecret.getWxApiKey(context)
        // The third argument asks the SDK to check the app's signature. registerApp has to come
        // before sendReq.
        val api = WXAPIFactory.createWXAPI(context, appId, true)
        api.registerApp(appId)
        val request = SendMessageToWX.Req()
        // The transaction only has to tell requests apart, so the send time in milliseconds
        // serves.
        request.transaction = System.currentTimeMillis().toString()
        request.message = message
        request.scene = scene
        // True only means WeChat took the request, not that the user finished sharing.
        return api.sendReq(request)
    }

    /**
     * A share to WeChat: type 1 a picture (setBitmap), type 4 a web page (setUrl, with a title, a
     * description and a thumb: setThumb, else a picture downloaded from setImage's address, else
     * the setPlaceholder drawable; with setPath, the company's mini program opened at that page,
     * the web page its fallback); setScene 0 a chat, 1 the moments.
     */
    class ImageShareBuilder private constructor(private val context: Context) {
        private var type = TYPE_IMAGE
        /**
         * Defaults: a picture, sent to a chat.
         */
        private var scene = SendMessageToWX.Req.WXSceneSession
        private var bitmap: Bitmap? = null
        private var url: String? = null
        private var path: String? = null
        private var title: String? = null
        private var description: String? = null
        private var thumb: Bitmap? = null
        private var imageUrl: String? = null
        /**
         * 0 means no placeholder, because a resource id is never 0.
         */
        private var placeholder = 0

        fun setType(type: Int): ImageShareBuilder = apply { this.type = type }

        fun setScene(scene: Int): ImageShareBuilder = apply { this.scene = scene }

        fun setBitmap(bitmap: Bitmap): ImageShareBuilder = apply { this.bitmap = bitmap }

        fun setUrl(url: String): ImageShareBuilder = apply { this.url = url }

        fun setPath(path: String): ImageShareBuilder = apply { this.path = path }

        fun setTitle(title: String?): ImageShareBuilder = apply { this.title = title }

        fun setDescription(description: String): ImageShareBuilder = apply { this.description = description }

        fun setThumb(thumb: Bitmap): ImageShareBuilder = apply { this.thumb = thumb }

        /** The web page's thumb, downloaded when shared; null, and not taken, unless it is a web address. */
        fun setImage(url: String): ImageShareBuilder? =
            if (URLUtil.isNetworkUrl(url)) apply { imageUrl = url } else null

        fun setPlaceholder(resId: Int): ImageShareBuilder = apply { placeholder = resId }

        /**
         * Sends the share. A picture is turned into bytes at once (the caller may recycle it right
         * after); a web page whose thumb must be downloaded goes once the download is done.
         */
        fun share() {
            when (type) {
                TYPE_IMAGE -> {
                    // A picture share without setBitmap throws here.
                    val picture = bitmap!!
                    // The full picture is sent at quality 90 and its thumb at 85.
                    val message = WXMediaMessage(WXImageObject(jpeg(picture, 90)))
                    message.thumbData = thumbData(picture)
                    ImageRequest(context, message, scene).send()
                }
                TYPE_WEBPAGE -> {
                    // With a path the message is the mini program, whose webpageUrl is url.
                    // Without a path it is a plain web page at url.
                    val message = WXMediaMessage(path?.let { miniProgram(it) } ?: WXWebpageObject(url))
                    message.title = title
                    message.description = description
                    val image = imageUrl
                    // A thumb set with setThumb wins, so the download only runs when there is
                    // none.
                    if (thumb == null && image != null) {
                        ShareHelper.downloadFileOrNull(image) { file ->
                            file?.let { BitmapFactory.decodeFile(it.path) }?.let { message.thumbData = thumbData(it) }
                            ImageRequest(context, message, scene).send()
                        }
                    } else {
                        (thumb ?: placeholderBitmap())?.let { message.thumbData = thumbData(it) }
                        ImageRequest(context, message, scene).send()
                    }
                }
                else -> throw IllegalStateException("no such share type: $type")
            }
        }

        private fun miniProgram(page: String) = WXMiniProgramObject().apply {
            userName = LibSecret.getMiniProgramId(context)
            path = page
            // This always opens the released build of the mini program.
            miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
            webpageUrl = url
        }

        private fun placeholderBitmap(): Bitmap? {
            if (placeholder == 0) return null
            val drawable = ContextCompat.getDrawable(context, placeholder) ?: return null
            // A drawable without its own size (e.g. a colour, whose intrinsic size is -1) is drawn
            // at 120 x 120.
            val width = if (drawable.intrinsicWidth > 0) drawable.intrinsicWidth else THUMB_SIZE
            val height = if (drawable.intrinsicHeight > 0) drawable.intrinsicHeight else THUMB_SIZE
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            drawable.setBounds(0, 0, width, height)
            drawable.draw(Canvas(bitmap))
            return bitmap
        }

        companion object {
            @JvmStatic
            fun with(context: Context): ImageShareBuilder = ImageShareBuilder(context)
        }
    }

    companion object {
        private const val TYPE_IMAGE = 1
        private const val TYPE_WEBPAGE = 4
        private const val THUMB_SIZE = 120

        /** A thumb for a message: the picture scaled to at most 120 px a side, as JPEG (well under WeChat's limit). */
        internal fun thumbData(bitmap: Bitmap): ByteArray {
            // E.g. 1080 x 1920 gives a scale of 120 / 1920 = 0.0625 and a thumb of 67 x 120. A
            // picture no larger than 120 on each side keeps its size.
            val scale = THUMB_SIZE.toFloat() / max(bitmap.width, bitmap.height)
            val small = if (scale < 1f) {
                // max(1, …) keeps a thin side at 1 px. E.g. 3000 x 10 scales by 0.04 to 120 x 0.4,
                // which becomes 120 x 1.
                Bitmap.createScaledBitmap(bitmap, max(1, (bitmap.width * scale).toInt()),
                    max(1, (bitmap.height * scale).toInt()), true)
            } else bitmap
            return jpeg(small, 85)
        }

        private fun jpeg(bitmap: Bitmap, quality: Int): ByteArray {
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            return out.toByteArray()
        }
    }
}
