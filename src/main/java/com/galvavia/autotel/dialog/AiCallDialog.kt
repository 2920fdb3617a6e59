/*
 * Modal dialog that offers two choices, continue or create a phone pool, plus a close button.
 * Instances come only from the nested Builder, which collects both actions and hands them to the
 * dialog through its chained setters. Each button runs its action (when one is set) and then
 * dismisses; the close button just dismisses. Tapping outside does not cancel it.
 */
package com.galvavia.autotel.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.view.View
import com.galvavia.autotel.R

class AiCallDialog private constructor(context: Context) : WaveDialog(context) {

    /**
     * Lazy so the lookup runs on first use in onCreate, after setContentView has inflated the
     * layout.
     */
    private val mCreatePhonePool by lazy { findViewById<AppCompatButton>(R.id.create_phone_pool) }

    private var createPhoneAction: (() -> Unit)? = null
    private var continueAction: (() -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_ai_call)
        setCanceledOnTouchOutside(false)
        findViewById<View>(R.id.dialog_ai_call_continue).setOnClickListener {
            continueAction?.invoke()
            dismiss()
        }
        mCreatePhonePool.setOnClickListener {
            createPhoneAction?.invoke()
            dismiss()
        }
        findViewById<View>(R.id.close_dialog).setOnClickListener {
            dismiss()
        }
    }

    /**
     * Stores its argument in createPhoneAction despite its name; build passes the builder's
     * create-phone action here, so the two crossed names cancel out.
     */
    fun getContinueAction(continueAction: (() -> Unit)?): AiCallDialog {
        this.createPhoneAction = continueAction
        return this
    }

    /**
     * Stores its argument in continueAction; build passes the builder's continue action here,
     * which keeps the continue button wired to the continue action.
     */
    fun getCreatePhoneAction(createPhoneAction: (() -> Unit)?): AiCallDialog {
        this.continueAction = createPhoneAction
        return this
    }

    class Builder(private val context: Context) {

        private var createPhoneAction: (() -> Unit)? = null
        private var continueAction: (() -> Unit)? = null

        fun setCreatePhoneAction(createPhoneAction: (() -> Unit)?): Builder {
            this.createPhoneAction = createPhoneAction
            return this
        }

        fun setContinueAction(continueAction: (() -> Unit)?): Builder {
            this.continueAction = continueAction
            return this
        }

        /**
         * Chains the two crossed setters so the create-phone action lands in createPhoneAction and
         * the continue action in continueAction.
         */
        fun build(): AiCallDialog {
            return AiCallDialog(context)
                    .getContinueAction(createPhoneAction)
                    .getCreatePhoneAction(continueAction)
        }

    }

}
