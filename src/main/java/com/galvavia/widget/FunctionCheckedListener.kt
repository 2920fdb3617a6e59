/*
 * Adapts a Kotlin function to CompoundButton.OnCheckedChangeListener, passing each button and its
 * new checked state through.
 */
package com.galvavia.widget

import android.widget.CompoundButton

internal class FunctionCheckedListener(private val callback: (CompoundButton, Boolean) -> Unit) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
        callback(button, isChecked)
    }
}
