package com.galvavia.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent

/**
 * The accessibility service that adds WeChat friends for the user once it is switched on in the
 * system settings.
 */
class AutoAddFriendService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        connected = true
    }

    override fun onUnbind(intent: android.content.Intent?): Boolean {
        connected = false
        return super.onUnbind(intent)
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
    }

    override fun onInterrupt() {
    }

    companion object {
        private var connected = false

        @JvmStatic
        fun isServiceConnected(): Boolean = connected
    }
}
