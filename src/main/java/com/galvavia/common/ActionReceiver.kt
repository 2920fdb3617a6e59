package com.galvavia.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

typealias ActionHandler = (Intent) -> Unit

/**
 * BroadcastReceiver qui transmet l'intent reçu à une action
 */
class ActionReceiver(private val action: ActionHandler): BroadcastReceiver() {

    /**
     * The handler runs inside onReceive with the intent unchanged, so it must return quickly.
     */
    override fun onReceive(context: Context, intent: Intent) {
        action(intent)
    }
}
