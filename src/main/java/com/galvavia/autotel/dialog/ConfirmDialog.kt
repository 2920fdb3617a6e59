/*
 * Shows a modal that reports the user's choice once through a Boolean callback and then closes
 * itself. The agree button reports true, and the close and cancel buttons report false. Outside
 * touches, cancel and the back key are all blocked, so only these buttons end the dialog. The
 * callback is read when a button is clicked, so setOnResultListener may be called before or after
 * the dialog is shown.
 */
package com.galvavia.autotel.dialog

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import com.galvavia.autotel.R

class ConfirmDialog(context: Context) : WaveDialog(context) {
    /**
     * Stays null until setOnResultListener sets it, and each button then only dismisses.
     */
    private var onResult: ((Boolean) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.dialog_push_agreement, null)
        setContentView(view)

        // Read only after setContentView, which attaches the view and gives it layout params.
        val layoutParams = view.layoutParams
        // Width is 85% of the screen width, so a 1080 px wide screen gives 918 px.
        layoutParams.width = (context.resources.displayMetrics.widthPixels * .85f).toInt()
        view.layoutParams = layoutParams
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setOnKeyListener(BackKeyListener())

        view.findViewById<View>(R.id.close_dialog).setOnClickListener {
            onResult?.invoke(false)
            dismiss()
        }

        findViewById<View>(R.id.agree).setOnClickListener {
            onResult?.invoke(true)
            dismiss()
        }

        findViewById<View>(R.id.cancel).setOnClickListener {
            onResult?.invoke(false)
            dismiss()
        }
    }

    // Consumes the back key so the dialog can only be closed through its buttons.
    private class BackKeyListener : DialogInterface.OnKeyListener {
        override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
            // Any other key returns false and goes on to normal handling.
            return keyCode == KeyEvent.KEYCODE_BACK
        }
    }

    fun setOnResultListener(onResult: ((Boolean) -> Unit)?): ConfirmDialog {
        this.onResult = onResult
        return this
    }

}
