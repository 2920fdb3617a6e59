package com.galvavia.autotel.nim.viewholder

import android.text.format.Formatter
import android.widget.TextView
import com.galvavia.autotel.R
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase
import com.netease.nimlib.sdk.msg.attachment.FileAttachment

/**
 * A file message: the file's name and size.
 */
class FileMsgViewHolder : MsgViewHolderBase() {
    private lateinit var nameView: TextView
    private lateinit var sizeView: TextView

    override fun getContentResId(): Int = R.layout.nim_message_item_file

    override fun inflateContentView() {
        nameView = findViewById(R.id.message_item_file_name)
        sizeView = findViewById(R.id.message_item_file_size)
    }

    override fun bindContentView() {
        // Anything but a file attachment binds nothing and leaves both views as they are.
        val attachment = message.attachment as? FileAttachment ?: return
        nameView.text = attachment.displayName
        // The size is written in units that fit it, in the context's locale, rather than as raw
        // bytes.
        sizeView.text = Formatter.formatFileSize(context, attachment.size)
    }
}
