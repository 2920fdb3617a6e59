package com.galvavia.autotel.nim

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import android.support.v4.app.NotificationCompat
import com.galvavia.autotel.R
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nim.uikit.impl.NimUIKitImpl
import com.netease.nimlib.sdk.NIMClient
import com.netease.nimlib.sdk.Observer
import com.netease.nimlib.sdk.msg.MsgServiceObserve
import com.netease.nimlib.sdk.msg.constant.MsgDirectionEnum
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * The local reminder of received IM messages: while enabled, each received message is shown as a
 * notification (the sender and the text) that opens the app.
 */
class NimNotificationManager private constructor() {

    private var reminderEnabled = false

    /**
     * A null list reminds of nothing; only incoming messages remind, so messages sent by this
     * account never do.
     */
    private val receiveObserver = Observer<List<IMMessage>> { messages ->
        messages?.filter { it.direct == MsgDirectionEnum.In }?.forEach { remind(it) }
    }

    fun setReminderEnabled(enabled: Boolean) {
        // Registering the same observer twice would show each message twice, so the observer is
        // only registered or removed when the state really changes.
        if (enabled == reminderEnabled) {
            return
        }
        reminderEnabled = enabled
        NIMClient.getService(MsgServiceObserve::class.java).observeReceiveMessage(receiveObserver, enabled)
    }

    private fun remind(message: IMMessage) {
        // Without the UI kit's context there is nothing to post with, and the message is dropped
        // without a notification.
        val context: Context = NimUIKitImpl.getContext() ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist from Android O. Creating one again with the same id on every message
        // keeps the user's settings for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.im_notification_channel), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        val launch = context.packageManager.getLaunchIntentForPackage(context.packageName)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.mipmap.app_icon)
            .setContentTitle(UserInfoHelper.getUserTitleName(message.sessionId, message.sessionType))
            .setContentText(message.content ?: context.getString(R.string.im_new_message))
            .setAutoCancel(true)
            .setContentIntent(launch?.let { PendingIntent.getActivity(context, 0, it, PendingIntent.FLAG_IMMUTABLE) })
            .build()
        // The session id is the tag and the id is fixed, so each session keeps one notification,
        // which its newest message replaces.
        manager.notify(message.sessionId, NOTIFICATION_ID, notification)
    }

    companion object {
        private const val CHANNEL_ID = "im"
        private const val NOTIFICATION_ID = 2001
        private val instance = NimNotificationManager()

        @JvmStatic
        fun getInstance(): NimNotificationManager = instance
    }
}
