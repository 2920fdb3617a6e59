package com.galvavia.autotel.base

import android.view.View

/**
 * Snackbar 动作按钮的点击监听
 *
 * @param color
 * @param textColor
 * @param text
 * @param callback
 * @param actionTextColor
 */
internal class ActionClickListener(private val color: Int,
                                   private val textColor: Int,
                                   private val text: CharSequence?,
                                   private val callback: (() -> Unit)?,
                                   private val actionTextColor: Int
) : View.OnClickListener {

    /**
     * Only the callback is used on click. A null callback leaves the click with nothing to run.
     */
    override fun onClick(v: View?) {
        callback?.invoke()
    }
}
