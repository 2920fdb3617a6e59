/*
 * Stand-in for NetEase NIM's StatusBarNotificationConfig (com.netease.nimlib.sdk): how a received
 * message is shown in the status bar (the screen it opens, its icon, light and sound).
 */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
    public Class<?> notificationEntrance;
    public int notificationSmallIconId;
    public int ledARGB;
    public int ledOnMs;
    public int ledOffMs;
    public String notificationSound;
}
