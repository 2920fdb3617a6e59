/*
 * Shows a reminder's details and lets the user close its follow-up on the server. Title, target,
 * remind time and content come from the displayable interface, but the customer, contact and phone
 * fields need a cast to ReminderModel. The call button and the customer name open other screens
 * only when a phone number or unique key is present. Saving is possible only after the switch has
 * been turned off; success calls the onSaved callback and closes the dialog, while failure shows a
 * toast and leaves it open.
 */
package com.galvavia.autotel.dialog

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.widget.TextView
import android.widget.Toast
import com.galvavia.autotel.R
import com.galvavia.autotel.ui.WorkActivity
import com.galvavia.autotel.ui.customer.detail.CompanyActivity
import com.galvavia.bean.ReminderModel
import com.galvavia.display.IReminderDisplayable
import com.galvavia.http.CrmApi
import com.galvavia.http.callback.RequestListener
import com.galvavia.model.company.CompanyContact
import com.galvavia.support.formatMillisOrSeconds

class ReminderActionDialog(context: Context, private val reminder: IReminderDisplayable) : WaveDialog(context) {
    /**
     * This lazy lookup is first used in onCreate, after the content view has been set.
     */
    private val switchCompat by lazy { findViewById<SwitchCompat>(R.id.dialog_reminder_switch) }
    private var onSaved: ((IReminderDisplayable) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val view = layoutInflater.inflate(R.layout.dialog_reminder, null)
        setContentView(view)

        val layoutParams = view.layoutParams
        layoutParams.width = (context.resources.displayMetrics.widthPixels * .85f).toInt()
        view.layoutParams = layoutParams
        setCanceledOnTouchOutside(false)

        val mSaveButton = view.findViewById<View>(R.id.save)
        mSaveButton.setOnClickListener {
            onSaveClick()
        }
        view.findViewById<View>(R.id.close_dialog).setOnClickListener { dismiss() }

        val reminderTimeView = view.findViewById<TextView>(R.id.dialog_reminder_time)
        val reminderCustomer = view.findViewById<TextView>(R.id.dialog_reminder_customer)
        val contactView = view.findViewById<TextView>(R.id.dialog_reminder_contact)
        val callView = view.findViewById<View>(R.id.dialog_reminder_call)
        val contentView = view.findViewById<TextView>(R.id.dialog_reminder_content)
        val noteView = view.findViewById<TextView>(R.id.dialog_reminder_remark)
        val titleView = view.findViewById<TextView>(R.id.textView2)
        titleView.text = reminder.title
        noteView.text = reminder.target
        reminderTimeView.text = reminder.remindTime.formatMillisOrSeconds("yyyy-MM-dd HH:mm")
        contentView.text = reminder.content

        // If reminder is any other IReminderDisplayable, this cast throws a ClassCastException.
        val stubModel = reminder as ReminderModel
        reminderCustomer.text = stubModel.customerName
        contactView.text = stubModel.contactName
        // A null or blank phone, such as "  ", hides the call button instead.
        if (stubModel.phone?.trim()?.isNotEmpty() == true) {
            callView.setOnClickListener {
                // The contact passed on carries only the customer id and the phone number.
                WorkActivity.start(context, stubModel.customerId, CompanyContact().also {
                    it.cid = stubModel.customerId
                    it.tel = stubModel.phone
                })
            }
        } else {
            callView.visibility = View.GONE
        }

        // Without a unique key, the customer name is shown but cannot be clicked.
        if (stubModel.uniqueKey?.trim()?.isNotEmpty() == true) {
            reminderCustomer.setOnClickListener {
                CompanyActivity.start(context, stubModel.customerId, stubModel.uniqueKey!!, stubModel.customerName)
            }
        }

        // When repeatType is 1, the switch stays checked and disabled, and both the switch row and
        // the save button are hidden. For any other value, the switch starts checked and enabled,
        // so the user has to uncheck it before saving does anything.
        val notNeedResult = reminder.repeatType == 1
        switchCompat.isChecked = !notNeedResult
        switchCompat.isEnabled = !notNeedResult
        if (notNeedResult) {
            findViewById<View>(R.id.switch_layout).visibility = View.GONE
            mSaveButton.visibility = View.GONE
        }
    }

    /**
     * Returns this so the call can be chained onto the constructor before show().
     */
    fun setOnSavedCallback(callback: (IReminderDisplayable) -> Unit): ReminderActionDialog {
        onSaved = callback
        return this
    }

    private fun onSaveClick() {
        // While the switch is still checked, pressing save does nothing and the dialog stays open.
        if (!switchCompat.isChecked) {
            // The reminder's key must be a Long, or this cast throws.
            saveReminder((reminder.key as Long).toLong())
        }
    }

    private fun saveReminder(id: Long) {
        CrmApi.getInstance().closeFollowUp(id, object : RequestListener {
            // onFinish is treated as success: a toast is shown, the caller is told which reminder
            // was saved, and the dialog closes.
            override fun onFinish() {
                Toast.makeText(context, "保存成功", Toast.LENGTH_SHORT).show()
                onSaved?.invoke(reminder)
                dismiss()
            }

            // The toast shows the server message and code, and the dialog stays open so the user
            // can try again.
            override fun onError(code: Int, message: String) {
                Toast.makeText(context, "保存失败：$message($code)", Toast.LENGTH_SHORT).show()
            }
        })
    }
}
