package com.galvavia.service

import android.accessibilityservice.AccessibilityService
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import com.galvavia.support.SupportHelper

/**
 * The accessibility service that adds WeChat friends for the user once it is switched on in the
 * system settings (res/xml/accessibility_add_friend.xml): on WeChat's screens it taps "添加到通讯录"
 * and, when auto-send is on, "发送" on the verification request.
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
        if (!SupportHelper.AppSettings.isWechatAccessibility) return
        val root = rootInActiveWindow ?: return
        click(root, "添加到通讯录")
        if (SupportHelper.AppSettings.isWechatAutoSend) click(root, "发送")
    }

    /** Clicks the first clickable node, or clickable parent, showing the text. */
    private fun click(root: AccessibilityNodeInfo, text: String) {
        for (node in root.findAccessibilityNodeInfosByText(text)) {
            var target: AccessibilityNodeInfo? = node
            while (target != null && !target.isClickable) target = target.parent
            if (target?.performAction(AccessibilityNodeInfo.ACTION_CLICK) == true) return
        }
    }

    override fun onInterrupt() {
    }

    companion object {
        private var connected = false

        @JvmStatic
        fun isServiceConnected(): Boolean = connected
    }
}
