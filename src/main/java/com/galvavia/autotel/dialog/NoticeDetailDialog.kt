/*
 * Shows one notice read-only, with its title, its time as a full date and time, and its content
 * rendered as HTML, plus a close button. Unlike the other dialogs here, it builds its content
 * before calling setContentView.
 */
package com.galvavia.autotel.dialog

import android.content.Context
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.display.INoticeDisplayable
import com.galvavia.support.formatMillisOrSeconds

class NoticeDetailDialog(context: Context, private val notice: INoticeDisplayable) : WaveDialog(context) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_notice, null)

        view.findViewById<View>(R.id.close_dialog).setOnClickListener { dismiss() }

        view.findViewById<TextView>(R.id.dialog_title).text = notice.title
        view.findViewById<TextView>(R.id.dialog_notice_time).text = notice.time.formatMillisOrSeconds("yyyy-MM-dd HH:mm:ss")

        val contentView = view.findViewById<TextView>(R.id.content_text)
        // Html.fromHtml treats plain newlines as whitespace, so each one is turned into a break
        // tag first. For example, "a\nb" shows on two lines.
        contentView.text = Html.fromHtml(notice.content.replace("\n", "<br />") )

        setContentView(view)

        val layoutParams = view.layoutParams
        layoutParams.width = (context.resources.displayMetrics.widthPixels * .85f).toInt()
        view.layoutParams = layoutParams
        setCanceledOnTouchOutside(false)
    }
}
