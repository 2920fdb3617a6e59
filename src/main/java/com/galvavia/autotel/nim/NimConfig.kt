/*
 * Builds the options the NIM SDK starts with, plus an avatar loader for the chat UI.
 * buildSdkOptions draws on the other members. It takes keys from LibSecret, the storage root from
 * getSdkStorageRootPath, notification settings from getStatusBarConfig, and push and upload-token
 * settings from the two private builders. loadAvatar is a separate path. It reads an account's
 * avatar URL from the UI kit's user-info provider, turns it into a cropped thumbnail URL sized to
 * the avatar dimension, and hands it to Glide. The object keeps no state, so each call builds
 * fresh config objects.
 */
package com.galvavia.autotel.nim

import android.content.Context
import android.os.Environment
import android.text.TextUtils
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.galvavia.autotel.R
import com.galvavia.autotel.ui.MainActivity
import com.galvavia.common.LibSecret
import com.netease.nim.uikit.api.NimUIKit
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderThumbBase
import com.netease.nimlib.sdk.NosTokenSceneConfig
import com.netease.nimlib.sdk.SDKOptions
import com.netease.nimlib.sdk.StatusBarNotificationConfig
import com.netease.nimlib.sdk.mixpush.MixPushConfig
import com.netease.nimlib.sdk.nos.model.NosThumbParam
import com.netease.nimlib.sdk.nos.util.NosThumbImageUtil
import java.io.IOException

object NimConfig {

    fun buildSdkOptions(context: Context): SDKOptions {
        val options = SDKOptions()
        options.appKey = LibSecret.getNimKey(context)
        options.statusBarNotificationConfig = getStatusBarConfig()
        // The "/nim" suffix gives the SDK its own subfolder, so a root of <cache> becomes
        // <cache>/nim.
        options.sdkStorageRootPath = getSdkStorageRootPath(context) + "/nim"
        options.databaseEncryptKey = LibSecret.getAppKeySecret(context)
        options.preloadAttach = true
        // Ties the SDK's thumbnail size to the maximum edge reported by MsgViewHolderThumbBase.
        options.thumbnailSize = MsgViewHolderThumbBase.getImageMaxEdge()
        options.sessionReadAck = true
        options.animatedImageThumbnailEnabled = true
        options.asyncInitSDK = true
        options.reducedIM = false
        options.checkManifestConfig = false
        options.enableTeamMsgAck = true
        options.shouldConsiderRevokedMessageUnreadCount = true
        options.mixPushConfig = buildMixPushConfig()
        options.mNosTokenSceneConfig = buildNosTokenSceneConfig()
        return options
    }

    private fun buildNosTokenSceneConfig(): NosTokenSceneConfig {
        val config = NosTokenSceneConfig()
        config.updateDefaultIMSceneExpireTime(1)
        config.updateDefaultProfileSceneExpireTime(2)
        config.appendCustomScene("autotel_nos_scene_key", 4)
        return config
    }

    private fun buildMixPushConfig(): MixPushConfig {
        val config = MixPushConfig()
        config.xmAppId = "YOUR_XM_APP_ID"
        config.xmAppKey = "YOUR_XM_APP_KEY"
        config.xmCertificateName = "DEMO_MI_PUSH"
        config.hwCertificateName = "DEMO_HW_PUSH"
        config.mzAppId = "YOUR_MZ_APP_ID"
        config.mzAppKey = "YOUR_MZ_APP_KEY"
        config.mzCertificateName = "DEMO_MZ_PUSH"
        return config
    }

    /**
     * Prefers the canonical path of the external cache directory. It uses a package-named folder
     * under the external storage root when that directory is null, when its path is empty, or when
     * canonicalPath throws IOException. The fallback string is never empty, which is why the final
     * !! holds.
     */
    fun getSdkStorageRootPath(context: Context): String {
        var appCacheDir: String? = null
        try {
            // externalCacheDir is read twice; the null check keeps the second read from failing on
            // canonicalPath when shared storage is unavailable.
            if (context.externalCacheDir != null) {
                appCacheDir = context.externalCacheDir!!.canonicalPath
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }

        if (TextUtils.isEmpty(appCacheDir)) {
            appCacheDir = Environment.getExternalStorageDirectory().absolutePath +
                    "/" + context.applicationContext.packageName
        }

        return appCacheDir!!
    }

    fun getStatusBarConfig(): StatusBarNotificationConfig {
        val config = StatusBarNotificationConfig()
        config.notificationEntrance = MainActivity::class.java
        config.notificationSmallIconId = R.mipmap.ic_launcher_round
        config.ledARGB = -16711936
        config.ledOnMs = 1000
        config.ledOffMs = 1500
        config.notificationSound = "android.resource://com.galvavia.autotel/raw/msg"
        return config
    }

    /**
     * If the provider has no info for the account, the avatar is null and passes through
     * makeThumbUrl unchanged. Glide then shows the avatar_male drawable, which also serves as
     * placeholder and error image.
     */
    fun loadAvatar(context: Context, account: String, iv: ImageView) {
        val info = NimUIKit.getUserInfoProvider().getUserInfo(account)
        loadImage(context, info?.avatar, R.mipmap.avatar_male,
            context.resources.getDimensionPixelOffset(R.dimen.avatar_max_size), iv)
    }

    private fun loadImage(context: Context, url: String?, placeholderRes: Int, size: Int, view: ImageView) {
        val thumb = makeThumbUrl(url, size)
        // override(size, size) with centerCrop matches the square thumbnail requested from the
        // server, so the bitmap is decoded at the display size.
        val options = RequestOptions().centerCrop().placeholder(placeholderRes).error(placeholderRes).override(size, size)
        // The application context keeps the request from being bound to the lifecycle of the
        // activity that owns the view.
        Glide.with(context.applicationContext).asBitmap().load(thumb).apply(options).into(view)
    }

    /**
     * Returns a crop thumbnail URL of size by size pixels. Null or empty URLs come back unchanged,
     * and so does any URL when size is zero or negative. For example, size 0 loads the original
     * image URL.
     */
    private fun makeThumbUrl(url: String?, size: Int): String? {
        if (TextUtils.isEmpty(url)) return url
        return if (size > 0) {
            NosThumbImageUtil.makeImageThumbUrl(url, NosThumbParam.ThumbType.Crop, size, size)
        } else url
    }
}
