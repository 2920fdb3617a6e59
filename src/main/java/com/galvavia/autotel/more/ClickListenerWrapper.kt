/*
 * Adapts a Kotlin function that takes a View into a View.OnClickListener.
 */
package com.galvavia.autotel.more

import android.view.View

class ClickListenerWrapper(private val listener: (view: View) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        listener(v)
    }
}
