/*
 * Dialog click handler that, for a tapped contact row, fills the WorkActivity contact fields and
 * phone text from that TaskContact.
 */
package com.galvavia.autotel.ui

import android.content.DialogInterface
import com.galvavia.model.task.TaskContact

internal class ContactClickListener(
    private val contacts: ArrayList<TaskContact>,
    private val activity: WorkActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Skips a which of 1000 and any index past the list end.
        if (which != 1000 && which < contacts.size) {
            val contact = contacts[which]
            WorkActivity.fillContact(activity, contact)
            WorkActivity.setPhoneText(activity, contact.tel)
        }
    }
}
