/*
 * Collects a name and a note, trims both, hands them to a confirm callback and then closes. A
 * field that is blank after trimming gets an error set on it, and the dialog stays open. The
 * callback can only be set through the nested SaveDialogBuilder, which creates the dialog in
 * build().
 */
package com.galvavia.autotel.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.view.View
import com.galvavia.autotel.R

class NumberPoolSaveDialog(context: Context) : WaveDialog(context) {
    /**
     * Both inputs are lazy and are first read in the confirm click handler, after onCreate has set
     * the content view. The lookup runs once, so reading them earlier would cache a missing view.
     */
    private val mNameInput by lazy { findViewById<AppCompatEditText>(R.id.number_pool_name_input) }
    private val mNoteInput by lazy { findViewById<AppCompatEditText>(R.id.number_pool_note_input) }

    private var onConfirm: ((String, String) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_number_pool_save, null)
        setContentView(view)

        val layoutParams = view.layoutParams
        layoutParams.width = (context.resources.displayMetrics.widthPixels * .85f).toInt()
        view.layoutParams = layoutParams
        setCanceledOnTouchOutside(false)

        findViewById<View>(R.id.close_dialog).setOnClickListener { dismiss() }
        findViewById<View>(R.id.dialog_confirm).setOnClickListener {
            // The name is checked first, so one click shows at most one error. An input of "   "
            // trims to empty and is rejected.
            if (mNameInput.text!!.trim().isEmpty()) {
                mNameInput.error = "号码池名称不能为空"
                return@setOnClickListener
            }
            if (mNoteInput.text!!.trim().isEmpty()) {
                mNoteInput.error = "备注为空"
                return@setOnClickListener
            }

            // The passed values are trimmed, so " pool A " arrives as "pool A".
            onConfirm?.invoke(mNameInput.text!!.trim().toString(), mNoteInput.text!!.trim().toString())
            dismiss()
        }
    }

    /**
     * Each build() creates a new dialog that carries the callback set so far. Calling
     * onConfirm(null) clears it.
     */
    class SaveDialogBuilder(private val context: Context) {
        private var onConfirm: ((String, String) -> Unit)? = null

        fun onConfirm(onConfirm: ((String, String) -> Unit)?): SaveDialogBuilder {
            this.onConfirm = onConfirm
            return this
        }

        fun build(): NumberPoolSaveDialog {
            val dialog = NumberPoolSaveDialog(context)
            // The nested class can assign the dialog's private field directly.
            dialog.onConfirm = onConfirm
            return dialog
        }
    }
}
