/*
 * Watches the phone field and shows the saved avatar only while the text equals the non-empty
 * prefilled account. Any other text, or an empty prefill, shows the default icon.
 */
package com.galvavia.autotel.ui

import android.text.Editable
import android.text.TextWatcher

/**
 * 手机号输入提示
 */
internal class ForgetPasswordWatcher(private val initialText: String,
                                     private val loadImage: () -> Unit,
                                     private val setDefaultImage: () -> Unit): TextWatcher {

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }

    override fun afterTextChanged(s: Editable?) {
        if (initialText.isNotEmpty() && s?.toString() == initialText) {
            loadImage()
        } else {
            setDefaultImage()
        }
    }

}
