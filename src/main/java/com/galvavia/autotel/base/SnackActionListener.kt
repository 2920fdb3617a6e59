/*
 * Snackbar action click listener that runs the optional action and does nothing when it is null;
 * the colours and text are only stored.
 */
package com.galvavia.autotel.base

import android.view.View

internal class SnackActionListener(val backgroundColor: Int,
                                   val textColor: Int,
                                   val text: CharSequence,
                                   val action: (() -> Unit)?,
                                   val actionTextColor: Int) : View.OnClickListener {

    override fun onClick(v: View?) {
        action?.invoke()
    }

}
