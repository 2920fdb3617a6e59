/*
 * Sets up the app's third-party SDKs when the process starts. It registers the WeChat API with the
 * key from LibSecret, registers the icon font with Iconics, and installs an HTML image getter into
 * ImageEngine. It then initializes the NIM client, passing saved login info when there is any.
 * Only in the main process does it add the push handler, NimUIKit, the session manager, the
 * online-state provider and the notification switches. These steps depend on NIMClient.init having
 * already run.
 */
package com.galvavia.autotel.base

import android.text.TextUtils
import com.coorchice.library.ImageEngine
import com.galvavia.autotel.base.imageloader.HtmlImageGetter
import com.galvavia.autotel.nim.NimConfig
import com.galvavia.autotel.nim.NimNotificationManager
import com.galvavia.autotel.nim.NimPushHandler
import com.galvavia.autotel.nim.NimSessionManager
import com.galvavia.autotel.nim.event.OnlineStateProvider
import com.galvavia.autotel.typeface.IconFontProvider
import com.galvavia.common.BaseApplication
import com.galvavia.common.LibSecret
import com.galvavia.model.User
import com.mikepenz.iconics.Iconics
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.api.UIKitOptions
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.auth.LoginInfo
import com.netease.nimlib.sdk.mixpush.NIMPushClient
import com.netease.nimlib.sdk.util.NIMUtil
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class AtcApplication : BaseApplication(){






    companion object {
        /**
         * Returns whatever BaseApplication.getInstance() holds, typed as BaseApplication, so
         * callers must cast to reach AtcApplication members.
         */
        fun getApplication(): BaseApplication {
            return BaseApplication.getInstance()
        }
    }

    override fun onCreate() {
        super.onCreate()


        // The key is looked up once to create the API object and again to register the app.
        val api = WXAPIFactory.createWXAPI(this, LibSecret.getWxApiKey( this),true)
        api.registerApp(LibSecret.getWxApiKey( this))

        Iconics.init(this)
        Iconics.registerFont(IconFontProvider())


        ImageEngine.install(HtmlImageGetter(this))

        // SDK initialize
        NIMClient.init(this, initXgPush(), NimConfig.buildSdkOptions(this))

        // onCreate runs in every process the app starts, so the UI kit, push handler and reminders
        // are set up only once, in the main process.
        if (NIMUtil.isMainProcess(this)) {

            NIMPushClient.registerMixPushMessageHandler(NimPushHandler(this))
            initLogger()


            NIMClient.toggleNotification(true) // 在线时状态栏消息提醒
            NimNotificationManager.getInstance().setReminderEnabled(true) // 设置本地提醒

        }


    }
    /**
     * Gives null unless both cloudAccid and cloudToken are non-empty; with an empty token,
     * NIMClient.init receives null and no account is set on NimUIKit.
     */
    private fun initXgPush(): LoginInfo? {
        val account = User.getInstance().cloudAccid
        val token = User.getInstance().cloudToken
        var loginInfo: LoginInfo? = null
        if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(token)) {
            // The UIKit account is set before the LoginInfo is built, so both use the same
            // account.
            NimUIKit.setAccount(account)
            loginInfo = LoginInfo(account, token)
        }
        return loginInfo
    }



    private fun initLogger() {
        // Must run after NIMClient.init, which onCreate calls earlier; it uses the options built
        // by isCoreServiceRunning.
        NimUIKit.init(this, isCoreServiceRunning())
        NimSessionManager.init()
        NimUIKit.setOnlineStateContentProvider(OnlineStateProvider())
    }


    private fun isCoreServiceRunning(): UIKitOptions {
        val options = UIKitOptions()
        // 设置app图片/音频/日志等缓存目录
        options.appCacheDir = NimConfig.getSdkStorageRootPath(this) + "/" + "app"
        return options
    }
}
