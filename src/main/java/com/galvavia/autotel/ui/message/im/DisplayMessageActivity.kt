package com.galvavia.autotel.ui.message.im

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.nim.NimSessionManager
import com.galvavia.support.TimeUtils
import com.netease.nim.uikit.business.uinfo.UserInfoHelper
import com.netease.nimlib.sdk.msg.model.IMMessage

/**
 * One message found by the chat search: its session, when it was sent and its text; the button
 * opens the session's chat at this message.
 */
class DisplayMessageActivity : AtcBaseActivity() {
    /**
     * Read on first use. Started without this extra, the cast of null throws, so the activity must
     * be opened through start().
     */
    private val message by lazy { intent.getSerializableExtra(EXTRA_MESSAGE) as IMMessage }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_display_message)
        setTitle(R.string.display_message_title)

        findViewById<TextView>(R.id.display_message_session).text =
            UserInfoHelper.getUserTitleName(message.sessionId, message.sessionType)
        findViewById<TextView>(R.id.display_message_time).text = TimeUtils.formatSmartDate(message.time)
        findViewById<TextView>(R.id.display_message_content).text = message.content
        findViewById<Button>(R.id.display_message_open_chat).setOnClickListener {
            // The message itself is handed on so the chat can open at it, not at the latest
            // message.
            NimSessionManager.startP2pChat(this, message.sessionId, message)
        }
    }

    companion object {
        private const val EXTRA_MESSAGE = "message"

        /**
         * The extra must be read back with getSerializableExtra under the same key, as message
         * does.
         */
        fun start(context: Context, message: IMMessage) {
            val intent = Intent(context, DisplayMessageActivity::class.java)
            intent.putExtra(EXTRA_MESSAGE, message)
            context.startActivity(intent)
        }
    }
}
