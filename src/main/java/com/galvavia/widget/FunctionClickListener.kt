/*
 * Adapts a Kotlin function to View.OnClickListener, passing each clicked view through.
 */
package com.galvavia.widget

import android.view.View

internal class FunctionClickListener(private val callback: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        callback(view)
    }
}
