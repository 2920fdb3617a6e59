/*
 * Saves the auto-save checkbox's checked state to the app settings each time the user toggles it.
 */
package com.galvavia.autotel.ui

import android.widget.CompoundButton
import com.galvavia.support.SupportHelper

internal object AutoSaveListener : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        SupportHelper.AppSettings.setAutoSave(isChecked);
    }
}
