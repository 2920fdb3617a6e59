/*
 * Stand-in for NetEase NIM's CustomMessageConfig (com.netease.nimlib.sdk.msg.model): per-message
 * switches. The stand-in reads enableUnreadCount (whether a received or saved message counts as
 * unread); history, roaming and self-sync concern servers and are kept as set.
 */
package com.netease.nimlib.sdk.msg.model;

import java.io.Serializable;

public class CustomMessageConfig implements Serializable {
    public boolean enableUnreadCount = true;
    public boolean enableHistory = true;
    public boolean enableRoaming = true;
    public boolean enableSelfSync = true;
}
