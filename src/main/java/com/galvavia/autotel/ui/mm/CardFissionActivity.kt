/*
 * Screen that takes an article URL, either typed in or pasted from the clipboard, and sends it to
 * CrmApi.getUrlInfo. On success it opens CardPreviewActivity with the returned pair. A clipboard
 * check in onCreate and a listener registered there (and removed in onDestroy) both lead to
 * readClipboard. readClipboard shows a paste bubble only when isHttpUrl accepts the clip text. The
 * bubble's button copies that text into the input field, and dispatchTouchEvent hides the bubble
 * when a press lands outside it.
 */
package com.galvavia.autotel.ui.mm

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.ResponseCallback
import com.galvavia.support.TimeUtils.isHttpUrl
import com.galvavia.support.TimeUtils.isTouchInsideView
import com.galvavia.widget.ClearEditText
import com.galvavia.widget.StateButton
import com.xujiaji.happybubble.BubbleLayout

class CardFissionActivity : AtcBaseActivity() {

    private val clipboardManager: ClipboardManager by lazy {
        getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private var clipboardClearEnabled = false

    /**
     * Fires on each clipboard change while registered; the hasPrimaryClip check guards
     * readClipboard, which reads the first item with a non-null assertion.
     */
    private val clipChangedListener = ClipboardManager.OnPrimaryClipChangedListener {
        if (clipboardManager.hasPrimaryClip()) {
            readClipboard()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_card_fission)
        if (clipboardManager.hasPrimaryClip()) {
            readClipboard()
        }
        clipboardManager.addPrimaryClipChangedListener(clipChangedListener)
        findViewById<StateButton>(R.id.mPreviewButton).setOnClickListener {
            val urlString =
                findViewById<ClearEditText>(R.id.mCardFissionInput).text!!.trim().toString()
            if (isHttpUrl(urlString)) {
                generateArticle(urlString)
            } else {
                resetAndShowErrorSnack("请先输入文章地址！")
            }
        }
    }

    private fun generateArticle(urlString: String) {
        showHUD("正在生成文章")
        CrmApi.getInstance()
            .getUrlInfo(urlString, object : ResponseCallback<Pair<String, String>> {
                override fun onSuccess(data: Pair<String, String>) {
                    // The pair's first and second values are passed in that order to
                    // CardPreviewActivity.start, and then the HUD shown in generateArticle is
                    // dismissed.
                    CardPreviewActivity.start(this@CardFissionActivity, data.first, data.second)
                    dismissAllHud()
                    if (clipboardClearEnabled) { // 清空剪贴板
                        // Replacing the clip with empty plain text also fires clipChangedListener,
                        // which then reads that empty text.
                        val clipData = ClipData.newPlainText(null, "")
                        clipboardManager.setPrimaryClip(clipData)
                    }
                }

                override fun onError(code: Int, message: String) {
                    resetAndShowErrorSnack("生成文章失败：$message ($code)")
                }
            })
    }

    override fun onDestroy() {
        // Unregistering here stops the system clipboard service from calling this listener, which
        // holds a reference to the activity, after it is destroyed.
        clipboardManager.removePrimaryClipChangedListener(clipChangedListener)
        super.onDestroy()
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // Only ACTION_DOWN is inspected; returning true consumes the press, so a tap that hides
        // the keyboard or the bubble does not also reach the view underneath.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            val view = currentFocus
            if (view != null && isTouchOutsideEditText(view, ev) && hideKeyboard(view.windowToken)) {
                return true
            }
            if (!isTouchInsideView(findViewById<BubbleLayout>(R.id.mPastBubbleLayout), ev)) {
                val layout = findViewById<BubbleLayout>(R.id.mPastBubbleLayout)
                if (layout.visibility == View.VISIBLE) {
                    layout.visibility = View.GONE
                    return true
                }
            }

        }
        return super.dispatchTouchEvent(ev)
    }

    private fun readClipboard() {
        // coerceToText turns a non-text item into text, and only the first item of the clip is
        // checked.
        val clipText = clipboardManager.primaryClip!!.getItemAt(0).coerceToText(this)
        if (isHttpUrl(clipText)) {
            showPasteBubble(clipText)
        }
    }

    private fun showPasteBubble(charSequence: CharSequence) {
        // The click listener is replaced on each call, so the paste button inserts the most recent
        // URL-like clip rather than an earlier one.
        findViewById<StateButton>(R.id.mPasteButton).setOnClickListener {
            it.trackClick()
            // 粘贴
            findViewById<ClearEditText>(R.id.mCardFissionInput).setText(charSequence)
            findViewById<BubbleLayout>(R.id.mPastBubbleLayout).visibility = View.GONE
        }
        findViewById<TextView>(R.id.mPasteTextView).text =
            getString(R.string.card_fission_clipboard_tips_fmt, charSequence)
        findViewById<BubbleLayout>(R.id.mPastBubbleLayout).visibility = View.VISIBLE
    }

}
