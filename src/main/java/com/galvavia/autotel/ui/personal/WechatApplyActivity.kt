/*
 * Edits a verification message kept in app settings. On start the field is filled from the saved
 * text, or shows a default hint built from the user's name when nothing is saved. The button saves
 * whatever the field holds and closes the screen, and ApplyTextWatcher restores the hint whenever
 * the field is emptied.
 */
package com.galvavia.autotel.ui.personal

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.text.Editable
import android.text.Selection
import android.text.Spannable
import android.text.TextUtils
import android.text.TextWatcher
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.model.User
import com.galvavia.support.SupportHelper
import com.galvavia.widget.StateButton

class WechatApplyActivity : AtcBaseActivity() {

    companion object Launcher {
        fun start(context: Context) {
            context.startActivity(Intent(context, WechatApplyActivity::class.java))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_appy_wechat)
        title = "验证信息"
        val editText = findViewById<AppCompatEditText>(R.id.apply_wechat_edt)
        val button = findViewById<StateButton>(R.id.apply_wechat_btn)
        editText.addTextChangedListener(ApplyTextWatcher(editText))
        val applyText = SupportHelper.AppSettings.getApplyText()
        if (TextUtils.isEmpty(applyText)) {
            editText.setHint("我是" + User.getInstance().name)
        } else {
            editText.setText(applyText)
            // Puts the cursor after the last character of the restored text, so typing appends to
            // it.
            Selection.setSelection(editText.text as Spannable?, editText.text!!.length)
        }
        button.setOnClickListener {
            // Saves without validation; an empty field stores an empty string, which makes the
            // next visit show the hint again.
            SupportHelper.AppSettings.setApplyText(editText.text.toString())
            finish()
        }
    }

    /**
     * Checks the field's own current text rather than the Editable argument; the other two
     * callbacks do nothing.
     */
    class ApplyTextWatcher(private val editText: AppCompatEditText) : TextWatcher {

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(s: Editable?) {
            if (TextUtils.isEmpty(editText.text.toString()))
                editText.setHint("我是" + User.getInstance().name)
        }

    }

}
