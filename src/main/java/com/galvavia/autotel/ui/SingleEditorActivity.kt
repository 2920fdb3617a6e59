package com.galvavia.autotel.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.base.trackClick
import com.galvavia.autotel.support.bindView
import com.galvavia.widget.StateButton

/**
 * Edits one text under a title, at most maxLength characters. Saving hands the text to the
 * caller's save with this screen as its StateListener: onToggle(true) closes the screen,
 * onMessage shows why the save was refused and leaves the text to be changed. A lambda cannot
 * travel in an Intent, so the pending save is kept in the companion while the screen is open.
 */
class SingleEditorActivity : AtcBaseActivity(), StateListener {

    companion object {
        private var pendingSave: ((Activity, String, StateListener) -> Unit)? = null

        fun start(activity: Activity, title: String, text: String?, maxLength: Int,
                  save: (editor: Activity, text: String, callback: StateListener) -> Unit) {
            // Only one save is held at a time: starting a second editor before the first closes
            // replaces the first one's save.
            pendingSave = save
            val starter = Intent(activity, SingleEditorActivity::class.java)
            starter.putExtra("params_title", title)
            starter.putExtra("params_text", text)
            starter.putExtra("params_max_length", maxLength)
            activity.startActivity(starter)
        }
    }

    private val mInputView: AppCompatEditText by bindView(R.id.single_editor_input)
    private val mCountView: TextView by bindView(R.id.single_editor_count)
    private val mSaveButton: StateButton by bindView(R.id.single_editor_save)
    /**
     * start always puts this extra. Without it the value is 0, and the filter then lets no text
     * in.
     */
    private val maxLength by lazy { intent.getIntExtra("params_max_length", 0) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_single_editor)
        title = intent.getStringExtra("params_title")

        // The filter is set before setText below, so a preset text longer than maxLength is cut as
        // well as typed or pasted input.
        mInputView.filters = arrayOf(InputFilter.LengthFilter(maxLength))
        mInputView.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                mCountView.text = "${s?.length ?: 0}/$maxLength"
            }
        })
        val text = intent.getStringExtra("params_text") ?: ""
        mInputView.setText(text)
        // Puts the cursor after the preset text.
        mInputView.setSelection(mInputView.text?.length ?: 0)
        // The counter is set here too, because it reads "len/max", e.g. "12/20", even when the
        // preset text is empty.
        mCountView.text = "${mInputView.text?.length ?: 0}/$maxLength"

        mSaveButton.setOnClickListener {
            it.trackClick()
            save()
        }
    }

    private fun save() {
        // Text of only spaces trims to empty and is refused like no text.
        val text = mInputView.text.toString().trim()
        if (text.isEmpty()) {
            resetAndShowErrorSnack("请输入${title}")
            return
        }
        // The companion is empty after a process restart, so a tap then does nothing. The screen
        // stays open until onToggle(true).
        pendingSave?.invoke(this, text, this)
    }

    override fun onMessage(string: String) {
        resetAndShowErrorSnack(string)
    }

    override fun onToggle(open: Boolean) {
        if (open) {
            finish()
        }
    }

    override fun onDestroy() {
        // A screen recreated (e.g. turned) keeps its caller's save; one that closes lets it go.
        if (isFinishing) {
            pendingSave = null
        }
        super.onDestroy()
    }
}
