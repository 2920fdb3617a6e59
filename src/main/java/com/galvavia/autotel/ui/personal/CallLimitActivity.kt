/*
 * Lets the user turn call-duration warnings on or off and set a per-call minute threshold and a
 * call-count threshold, all stored in AppSettings. onCreate copies the three settings into fields,
 * shows them, and attaches a switch listener that saves the flag and calls updateLimitViews to
 * show or hide both threshold rows and swap the reminder text. The two click handlers open an
 * input dialog only while the switch is on. Each dialog validates, saves and refreshes the labels.
 * onDestroy then asks the application's frequencyManager to reload.
 */
package com.galvavia.autotel.ui.personal

import android.annotation.SuppressLint
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.text.InputType
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.base.AtcApplication
import com.galvavia.autotel.base.AtcBaseActivity
import com.galvavia.autotel.support.bindView
import com.galvavia.support.SupportHelper.AppSettings
import com.galvavia.widget.InputDialog

/**
 * 通话时长管理
 *
 */
@SuppressLint("SetTextI18n")
class CallLimitActivity : AtcBaseActivity() {

    /**
     * Its checked state mirrors AppSettings.isCallWarning, and each user toggle is written back at
     * once by the listener set in onCreate.
     */
    private val acCallSwitch: SwitchCompat by bindView(R.id.ac_call_switch)

    val acCallCallMin: TextView by bindView(R.id.ac_call_call_min)

    val acCallCallNum: TextView by bindView(R.id.ac_call_call_num)
    val acCallReminder: TextView by bindView(R.id.ac_call_reminder)

    private val mLayoutCallNum: View by bindView(R.id.ac_call_limit_layout_num)
    private val mLayoutCallTime: View by bindView(R.id.ac_call_limit_layout_time)

    //通话时长限制
    var callLimitOn = false
    /**
     * minuteLimit and numberLimit cache the stored thresholds. They are loaded in onCreate,
     * replaced only by a confirmed dialog, and used to build the reminder text.
     */
    var minuteLimit = 0 //时长限制分钟
    var numberLimit = 0//时长号码

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_call_limint)
        minuteLimit = AppSettings.callWarningTime
        numberLimit = AppSettings.callWarningCallCount
        callLimitOn = AppSettings.isCallWarning
        // The checked state is set before the listener exists, so this first assignment saves
        // nothing. The call at 55 handles the initial layout instead.
        acCallSwitch.isChecked = callLimitOn
        acCallCallMin.text = getString(R.string.minute_fmt, minuteLimit.toString())
        acCallCallNum.text = getString(R.string.number_fmt, numberLimit.toString())
        acCallSwitch.setOnCheckedChangeListener { _, isChecked ->
            callLimitOn = isChecked
            AppSettings.isCallWarning = callLimitOn
            updateLimitViews(isChecked)
        }
        updateLimitViews(callLimitOn)
    }

    /**
     * Example: on with 30 minutes and 5 calls hides nothing and formats the reminder with "30" and
     * "5"; off hides both rows (GONE, so they take no space) and shows the default hint.
     */
    private fun updateLimitViews(show: Boolean) {
        if (show) {
            mLayoutCallNum.visibility = View.VISIBLE
            mLayoutCallTime.visibility = View.VISIBLE
            acCallReminder.text = getString(R.string.call_warning_limit_desc_fmt, minuteLimit.toString(), numberLimit.toString())
        } else {
            mLayoutCallNum.visibility = View.GONE
            mLayoutCallTime.visibility = View.GONE
            acCallReminder.text = getString(R.string.call_warning_limit_desc_default_hint)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // This runs after super.onDestroy, once the user leaves the screen, so settings saved here
        // are picked up then rather than on each change.
        AtcApplication.getApplication().frequencyManager.reload()
    }

    /**
     * Takes a View so it matches a view click-handler signature. While warnings are off, it only
     * shows a toast.
     */
    fun onCallTimeNum(v: View) {
        if (callLimitOn) {
            showMinuteDialog()
        } else {
            Toast.makeText(this, R.string.should_be_open_frequence_manager, Toast.LENGTH_SHORT).show()
        }
    }

    fun onCallNum(v: View) {
        if (callLimitOn) {
            showNumberDialog()
        } else {
            Toast.makeText(this, R.string.should_be_open_frequence_manager, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * 输入时长阈值的对话框
     */
    private fun showMinuteDialog() {
        val dialog = InputDialog(this, getString(R.string.call_duration_limit))
        dialog.setHint(minuteLimit.toString())
        // Numeric input with at most four characters keeps parseInt within Int range, up to 9999.
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER).setMaxLength(4)
        dialog.setCallback(object : InputDialog.InputDialogListener {
            override fun onConfirm(text: String): Boolean {
                // Returns false for rejected input and true only after the value is saved. "0" or
                // "0000" passes the empty check but fails the second check.
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this@CallLimitActivity, R.string.call_duration_should_not_be_empty, Toast.LENGTH_SHORT).show()
                    return false
                } else if (Integer.parseInt(text) <= 0) {
                    Toast.makeText(this@CallLimitActivity, R.string.call_duration_should_be_nature_number, Toast.LENGTH_SHORT).show()
                    return false
                }
                minuteLimit = Integer.parseInt(text)
                AppSettings.setCallWarningTime(minuteLimit)
                // The label uses the raw text while the field holds the parsed value, so "015" is
                // shown as typed but stored as 15.
                acCallCallMin.text = getString(R.string.minute_fmt, text)
                // The reminder is rebuilt with the new minutes and the unchanged numberLimit.
                acCallReminder.text = getString(R.string.call_warning_limit_desc_fmt, text, numberLimit.toString());
                return true
            }

            override fun onCancel() {

            }
        })
        dialog.show()
    }

    /**
     * 输入时长号码的对话框
     */
    private fun showNumberDialog() {
        val dialog = InputDialog(this, getString(R.string.call_assistant_call_number_limit))
        dialog.setHint(numberLimit.toString())
        dialog.setInputType(InputType.TYPE_CLASS_NUMBER).setMaxLength(4)
        dialog.setCallback(object : InputDialog.InputDialogListener {
            // Same flow as the minute dialog, but for the call-count threshold and its own setting
            // and messages.
            override fun onConfirm(text: String): Boolean {
                if (TextUtils.isEmpty(text)) {
                    Toast.makeText(this@CallLimitActivity, R.string.call_number_should_not_be_empty, Toast.LENGTH_SHORT).show()
                    return false
                } else if (Integer.parseInt(text) <= 0) {
                    Toast.makeText(this@CallLimitActivity, R.string.call_number_should_be_nature_number, Toast.LENGTH_SHORT).show()
                    return false
                }
                numberLimit = Integer.parseInt(text)
                AppSettings.setCallWarningCallCount(numberLimit)
                acCallCallNum.text = getString(R.string.number_fmt, text)
                // Unlike the minute dialog, both values here come from the parsed fields.
                acCallReminder.text = getString(R.string.call_warning_limit_desc_fmt, minuteLimit.toString(), numberLimit.toString());
                return true
            }

            override fun onCancel() {

            }
        })
        dialog.show()
    }
}
