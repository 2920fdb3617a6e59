/*
 * Dialog click handler that copies the tapped string from choices into the WorkActivity customer
 * phone field.
 */
package com.galvavia.autotel.ui

import android.content.DialogInterface

internal class SecondaryChoiceListener(
    private val choices: Array<String>,
    private val activity: WorkActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        WorkActivity.getCustomerPhoneText(activity).setText(choices[which])
    }
}
