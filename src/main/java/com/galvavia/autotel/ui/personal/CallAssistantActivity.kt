/*
 * Lets the user view and change call-assistant settings stored in AppSettings: a number prefix, an
 * auto-call switch and an auto-call delay. onCreate copies the stored values into the views, runs
 * each switch's UI callback once to match the stored state, then attaches listeners that write
 * every later toggle back to AppSettings before updating the UI. The prefix and delay are edited
 * through InputDialog callbacks, which save the confirmed value and refresh the matching labels. A
 * white-list entry is shown only to users with the special role, and onDestroy turns the assistant
 * off if no prefix was ever saved.
 */
package com.galvavia.autotel.ui.personal

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.InputType
import android.view.View
import android.widget.CompoundButton
import android.widget.TextView
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.model.User
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.support.TimeUtils
import com.galvavia.widget.InputDialog

class CallAssistantActivity : AtcBaseActivity() {

    /**
     * Views are looked up lazily, so none of these may be read before setContentView in onCreate
     * has run.
     */
    private val mCallPre by lazy { findViewById<TextView>(R.id.ac_call_assistant_pre) }
    private val mSwitch by lazy { findViewById<SwitchCompat>(R.id.ac_call_assistant_switch) }
    private val mPrefixLayout by lazy { findViewById<View>(R.id.ac_call_assistant_layout_prefix) }
    private val mTipTextView by lazy { findViewById<TextView>(R.id.ac_call_assistant_tv_tips) }


    private val mCallSwitch by lazy { findViewById<SwitchCompat>(R.id.ac_call_assistant_switch_call) }
    private val mCallLayout by lazy { findViewById<View>(R.id.ac_call_assistant_layout_call) }
    private val mCallTextView by lazy { findViewById<TextView>(R.id.ac_call_assistant_call) }
    private val mCallTipView by lazy { findViewById<TextView>(R.id.ac_call_assistant_tv_call_tips) }


    private val mWhiteView by lazy { findViewById<View>(R.id.ac_call_assistant_ll_white) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_assistant)
        // This callback is used twice: once directly to match the initial switch state, and again
        // through PrefixSwitchListener on every toggle. When off, the tip is formatted with an
        // empty prefix.
        val onSwitchCallback: (Boolean) -> Unit = { on: Boolean ->
            if (on) {
                mPrefixLayout.visibility = View.VISIBLE
                mTipTextView.text = getString(R.string.call_assistant_prefix_tips_default_fmt, "\u81ea\u9500\u732b", mCallPre.text)
            } else {
                mPrefixLayout.visibility = View.GONE
                mTipTextView.text = getString(R.string.call_assistant_prefix_tips_default_fmt, "\u81ea\u9500\u732b", "")
            }
        }
        // With no stored prefix the label shows the hint_none text, and openPrefixDialog later
        // passes that text as the dialog hint.
        mCallPre.text = AppSettings.callPrefix ?: getString(R.string.hint_none)
        mSwitch.isChecked = AppSettings.isCallAssistant
        // Setting isChecked before a listener is attached fires no callback, so the callback is
        // called by hand to sync the layout and tip with the stored state.
        onSwitchCallback(mSwitch.isChecked)
        mCallPre.setOnClickListener { openPrefixDialog() }
        mSwitch.setOnCheckedChangeListener(PrefixSwitchListener(onSwitchCallback))
        val onCallSwitchCallback: (Boolean) -> Unit = { on: Boolean ->
            if (on) {
                mCallLayout.visibility = View.VISIBLE
                mCallTipView.text = getString(R.string.call_assistant_auto_tips_fmt, mCallTextView.text)
            } else {
                mCallLayout.visibility = View.GONE
                mCallTipView.text = getString(R.string.call_assistant_tips_default)
            }
        }
        // The delay is shown as plain digits; the auto-call tip text is built from this label.
        mCallTextView.text = AppSettings.autoCallDelay.toString()
        mCallSwitch.isChecked = AppSettings.isAutoCall
        onCallSwitchCallback(mCallSwitch.isChecked)
        mCallSwitch.setOnCheckedChangeListener(CallSwitchListener(onCallSwitchCallback))
        mCallLayout.setOnClickListener { openDelayDialog() }

        // Only users with the special role see the white-list row and its tips; for everyone else
        // both views are hidden.
        if (User.getInstance().isSpecialRole) {
            mWhiteView.visibility = View.VISIBLE
            findViewById<View>(R.id.ac_call_assistant_white_tips).visibility = View.VISIBLE
            mWhiteView.setOnClickListener {
                TimeUtils.disableViewTemporarily(it)
                startActivity(Intent(this, WhiteListActivity::class.java))
            }
        } else {
            mWhiteView.visibility = View.GONE
            findViewById<View>(R.id.ac_call_assistant_white_tips).visibility = View.GONE
        }
    }

    override fun onDestroy() {
        // Without a prefix the call assistant cannot stay enabled
        if (AppSettings.callPrefix == null) {
            AppSettings.isCallAssistant = false
        }
        super.onDestroy()
    }

    private fun openPrefixDialog() {
        val dialog = InputDialog(this, getString(R.string.call_assistant_number_prefix)) //前缀设置
        dialog.setHint(mCallPre.text)
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER)
        dialog.setCallback(object : InputDialog.InputDialogListener {
            override fun onConfirm(text: String?): Boolean {
                // Null or blank input returns false without saving. For example, "  " trims to
                // empty and is rejected, and for null the safe-call chain yields null, which is
                // not true.
                if (text?.trim()?.isNotEmpty() != true) return false
                // The untrimmed text is stored, while the label and tip show the trimmed text.
                AppSettings.callPrefix = text
                mCallPre.text = text.trim()
                mTipTextView.text = getString(R.string.call_assistant_tips_fmt, resources.getString(R.string.app_name), text.trim())
                return true
            }

            override fun onCancel() {
            }

        })
        dialog.show()
    }

    private fun openDelayDialog() {
        InputDialog(this, getString(R.string.delay_time))
                .setHint(getString(R.string.call_assistant_call_delay_hint, mCallTextView.text))
                .setMaxLength(3)
                .setInputType(InputType.TYPE_CLASS_NUMBER)
                .setCallback(object : InputDialog.InputDialogListener {
                    override fun onConfirm(text: String?): Boolean {
                        if (text?.trim()?.isNotEmpty() == true) {
                            // The label and tip show the value returned by setAutoCallDelay rather
                            // than the typed text. For example, input "5" becomes 5 and then
                            // whatever AppSettings accepts.
                            val verifyValue = AppSettings.setAutoCallDelay(text.toInt())
                            mCallTextView.text = "$verifyValue"
                            mCallTipView.text = getString(R.string.call_assistant_auto_tips_fmt, "$verifyValue")
                            return true
                        }
                        return false
                    }

                    override fun onCancel() {
                    }

                })
                .show()
    }

    /**
     * Each toggle writes the new state to AppSettings first and then runs the UI callback, so the
     * setting is saved before the layout changes.
     */
    private class PrefixSwitchListener(private val callback: (Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            AppSettings.isCallAssistant = isChecked
            callback.invoke(isChecked)
        }
    }

    /**
     * Works like PrefixSwitchListener, but saves the auto-call flag before showing or hiding the
     * delay row.
     */
    private class CallSwitchListener(private val callback: (Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {

        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            AppSettings.isAutoCall = isChecked
            callback.invoke(isChecked)
        }
    }


}
