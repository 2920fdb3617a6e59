/*
 * Dialog click handler that copies the tapped string from choices into the WorkActivity customer
 * remark field.
 */
package com.galvavia.autotel.ui

import android.content.DialogInterface

internal class PrimaryChoiceListener(
    private val choices: Array<String>,
    private val activity: WorkActivity
) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        WorkActivity.getCustomerRemarkText(activity).setText(choices[which])
    }
}
