/*
 * Stand-in for NetEase NIM UIKit's RecentCustomization (com.netease.nim.uikit.api.model.recent): how
 * the recent-sessions list shows a session's last message: its text, else its kind.
 */
package com.netease.nim.uikit.api.model.recent;

import com.netease.nimlib.sdk.msg.model.RecentContact;

public class RecentCustomization {
    public String getDefaultDigest(RecentContact recent) {
        // Content or one fixed label here; the UIKit labels each message kind.
        return recent.getContent() != null ? recent.getContent() : "[消息]";
    }
}
