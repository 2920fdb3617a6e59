package com.galvavia.autotel.pub

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.BitmapFactory
import android.os.Handler
import android.os.Looper
import com.bumptech.glide.Glide
import com.galvavia.common.BaseApplication
import com.galvavia.common.LibSecret
import com.galvavia.common.TeleStorage
import com.galvavia.display.IBasicCardDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.model.User
import com.galvavia.model.manager.Colleague
import com.galvavia.model.manager.Department
import com.galvavia.model.salescat.IntentCustomerType
import com.galvavia.model.salescat.SpeechTemplate
import com.galvavia.service.AutoAddFriendService
import com.galvavia.support.SupportHelper
import com.galvavia.support.TimeUtils
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject
import com.zzwx.log.Logger
import java.io.File
import java.net.URLEncoder
import kotlin.concurrent.thread

/**
 * What the screens ask of the app beside their own lists: the company's settings that the app
 * keeps on the phone (speech templates, customer intent types, the phone white list, the
 * departments), the user's head icon, adding a WeChat friend by phone, and sharing the user's card
 * to WeChat as the company's mini program.
 */
class ShareHelper(private val context: Context) {

    /** The speech templates, of the colleague (a person or a department) when one is given. */
    fun loadSpeechTemplates(colleague: Colleague?, onFailure: (Int, String?) -> Unit,
                            onResult: (List<SpeechTemplate>) -> Unit) {
        // Without a colleague both ids go as null.
        CrmApi.getInstance().getSpeechTemplates(colleague?.employeeId, colleague?.departmentId,
            object : ResponseCallback<List<SpeechTemplate>> {
                override fun onSuccess(data: List<SpeechTemplate>) = onResult(data)
                override fun onError(code: Int, message: String?) = onFailure(code, message)
            })
    }

    /**
     * The customer intent types, also kept in TeleStorage (customerTypes), where the screens read
     * them; null when they could not be loaded.
     */
    fun loadIntentTypes(onResult: (List<IntentCustomerType>?) -> Unit) {
        CrmApi.getInstance().getIntentCustomerTypes(object : ResponseCallback<List<IntentCustomerType>> {
            override fun onSuccess(data: List<IntentCustomerType>) {
                // The types are stored before onResult, so the screens that read TeleStorage
                // already see them when it runs.
                TeleStorage.instance.setCustomerTypes(data)
                onResult(data)
            }

            override fun onError(code: Int, message: String?) {
                Logger.warn("intent types not loaded: $message ($code)")
                // On failure the stored types are left as they were.
                onResult(null)
            }
        })
    }

    /** Loads the phone white list into the settings (AppSettings.whiteList). */
    fun loadFriendList() {
        CrmApi.getInstance().getTemplates(object : ResponseCallback<List<String>> {
            // A failed load leaves the stored white list as it was and is only logged.
            override fun onSuccess(data: List<String>) = SupportHelper.AppSettings.setWhiteList(data)
            override fun onError(code: Int, message: String?) = Logger.warn("white list not loaded: $message ($code)")
        })
    }

    /**
     * At the start of the main screen: loads what the app keeps of the company's settings, the
     * intent types, the white list, the phone's recording config (RegexLoader) and the departments
     * (DepartmentParser keeps those as AppSettings.department).
     */
    fun syncData() {
        // The empty callback means the types only matter here for what loadIntentTypes stores.
        loadIntentTypes {}
        loadFriendList()
        CrmApi.getInstance().updatePhoneRegex(object : RequestListener {
            // Success needs nothing more here; a failure is only logged.
            override fun onFinish() {}
            override fun onError(code: Int, message: String?) = Logger.warn("recording config not loaded: $message ($code)")
        })
        CrmApi.getInstance().getDepartments(object : ResponseCallback<Department?> {
            // The tree itself is dropped here. Only its loading matters.
            override fun onSuccess(data: Department?) {}
            override fun onError(code: Int, message: String?) = Logger.warn("departments not loaded: $message ($code)")
        })
    }

    /** Makes the given picture (the card's head icon) the user's head icon, unless it already is. */
    fun updateAvatar(url: String) {
        val user = User.getInstance()
        // The same address sends no request.
        if (url == user.headIcon) return
        CrmApi.getInstance().updateAvatar(url, object : RequestListener {
            // The local icon only changes once the server has taken it. A failure leaves both as
            // they were.
            override fun onFinish() = user.updateHeadIcon(url)
            override fun onError(code: Int, message: String?) = Logger.warn("head icon not changed: $message ($code)")
        })
    }

    /**
     * Starts adding the phone's owner as a WeChat friend: the phone goes to the clipboard and
     * WeChat opens, where the user searches it and AutoAddFriendService taps "添加到通讯录" (and
     * "发送" when auto-send is on). False, with nothing done, when adding is switched off in the
     * settings, the accessibility service is not running or WeChat is not installed.
     */
    fun tryAddFriend(phone: String): Boolean {
        // Any failed check returns before the clipboard is touched or WeChat is opened.
        if (!SupportHelper.AppSettings.isWechatAccessibility || !AutoAddFriendService.isServiceConnected() ||
            !TimeUtils.isWeChatInstalled(context)) {
            return false
        }
        val clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The phone replaces whatever the clipboard held before.
        clipboard.setPrimaryClip(ClipData.newPlainText("phone", phone))
        TimeUtils.launchWeChat(context)
        return true
    }

    /**
     * Shares the card to a WeChat chat as the company's mini program (its id from LibSecret), opened
     * at the card's page, with the card's cover as its picture. WeChat versions without mini
     * programs open the company's site instead.
     */
    fun shareCardAsMiniProgram(card: IBasicCardDisplayable) {
        val program = WXMiniProgramObject()
        program.userName = LibSecret.getMiniProgramId(context)
        // E.g. "pages/card/card?name=…&position=…&company=…", each value URL-encoded.
        program.path = CARD_PAGE + "?" + cardQuery(card)
        program.miniprogramType = WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE
        // This is the address that WeChat versions without mini programs open.
        program.webpageUrl = SupportHelper.MainApiUrls.hostUrl
        val message = WXMediaMessage(program)
        // A card without a name is titled just "的名片".
        message.title = "${card.name ?: ""}的名片"
        message.description = card.company
        val cover = card.coverUrl
        // Without a cover the card goes at once with no thumb. A failed download later sends it
        // the same way.
        if (cover.isNullOrBlank()) {
            ImageRequest(context, message, SendMessageToWX.Req.WXSceneSession).send()
        } else {
            // Spaces around the cover's address are trimmed before it is loaded.
            downloadFileOrNull(cover.trim()) { file ->
                file?.let { BitmapFactory.decodeFile(it.path) }?.let { message.thumbData = ImageRequest.thumbData(it) }
                ImageRequest(context, message, SendMessageToWX.Req.WXSceneSession).send()
            }
        }
    }

    companion object {
        private const val CARD_PAGE = "pages/card/card"
        private const val ARTICLE_PAGE = "pages/article/article"

        /**
         * Downloads the file (through Glide's cache, where the screens preload pictures) on a worker
         * thread and hands it over on the main thread; nothing is handed over when it fails.
         */
        @JvmStatic
        fun downloadFile(url: String, onComplete: (File) -> Unit) = downloadFileOrNull(url) { it?.let(onComplete) }

        /** Like downloadFile, but hands over null on the main thread when the download fails. */
        fun downloadFileOrNull(url: String, onComplete: (File?) -> Unit) {
            // The application context lets the download outlive the screen that asked for it.
            val appContext = BaseApplication.getInstance()
            // get() blocks until the file is ready, so it runs on its own thread and never on the
            // main one.
            thread {
                val file = try {
                    Glide.with(appContext).downloadOnly().load(url).submit().get()
                } catch (e: Exception) {
                    Logger.e("download failed: $url", e)
                    null
                }
                // Posting to the main looper means onComplete always runs on the main thread, with
                // null on failure.
                Handler(Looper.getMainLooper()).post { onComplete(file) }
            }
        }

        /**
         * The mini program's page of an article shown with the user's card: the article page, with
         * the card's name, position and company and then the article's url as query parameters,
         * each URL-encoded (UTF-8), a missing field as an empty value.
         */
        @JvmStatic
        fun buildArticlePath(card: IBasicCardDisplayable, url: String): String =
            ARTICLE_PAGE + "?" + cardQuery(card) + "&url=" + encode(url)

        /**
         * The fields always come in this order, name, position, company, each present even when
         * empty.
         */
        private fun cardQuery(card: IBasicCardDisplayable): String =
            "name=${encode(card.name)}&position=${encode(card.position)}&company=${encode(card.company)}"

        /**
         * A null field encodes as "". Encoding is form-style, so e.g. "张 三" becomes
         * "%E5%BC%A0+%E4%B8%89", with a space as "+".
         */
        private fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
    }
}
