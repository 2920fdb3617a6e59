/*
 * Wraps a possibly null menu item so that it can be expanded later from a posted Runnable.
 */
package com.galvavia.autotel.ui.message.im

import android.view.MenuItem

internal class ExpandSearchRunnable(private val item: MenuItem?) : Runnable {
    override fun run() {
        if (item != null) {
            item.expandActionView()
        }
    }
}
