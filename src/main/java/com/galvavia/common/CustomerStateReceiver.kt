/*
 * On any broadcast, ignores context and intent and posts true tagged "customer_state_changed" to
 * the default EventBus.
 */
package com.galvavia.common

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import org.simple.eventbus.EventBus

class CustomerStateReceiver: BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        EventBus.getDefault().post(true,"customer_state_changed")
    }
}
