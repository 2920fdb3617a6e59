package com.galvavia.autotel.nim.viewholder

import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.nim.extension.StickerAttachment
import com.netease.nim.uikit.business.session.viewholder.MsgViewHolderBase

/**
 * A message with one of the app's own attachments: a sticker shows its name, any other kind a
 * placeholder.
 */
class CustomMsgViewHolder : MsgViewHolderBase() {
    private lateinit var textView: TextView

    override fun getContentResId(): Int = R.layout.nim_message_item_custom

    override fun inflateContentView() {
        textView = findViewById(R.id.message_item_custom_text)
    }

    override fun bindContentView() {
        val attachment = message.attachment
        // Any other attachment, or none at all, shows the generic text rather than failing.
        textView.text = if (attachment is StickerAttachment) {
            // The sticker's item fills the placeholder of the string resource.
            context.getString(R.string.im_sticker_message, attachment.item)
        } else {
            context.getString(R.string.im_custom_message)
        }
    }
}
