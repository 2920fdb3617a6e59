package com.galvavia.autotel.nim

import android.content.Context
import android.content.Intent
import com.netease.nimlib.sdk.mixpush.MixPushMessageHandler

/**
 * Handles a tapped IM push notification: opens the app at its start screen.
 */
class NimPushHandler(private val context: Context) : MixPushMessageHandler {

    override fun onNotificationClicked(context: Context?, payload: Map<String, String>?): Boolean {
        // The constructor's context is used, since the one passed in may be null. False when the
        // package has no launch activity.
        val intent = this.context.packageManager.getLaunchIntentForPackage(this.context.packageName) ?: return false
        // NEW_TASK is needed to start an activity from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        this.context.startActivity(intent)
        return true
    }
}
