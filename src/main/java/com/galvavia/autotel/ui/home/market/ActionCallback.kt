/*
 * Callback pair signalling that an action has started and that it has finished.
 */
package com.galvavia.autotel.ui.home.market

interface ActionCallback {

    fun onStart()

    fun onFinish()


}
