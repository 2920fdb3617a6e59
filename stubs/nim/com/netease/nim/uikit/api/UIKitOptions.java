/*
 * Stand-in for NetEase NIM UIKit's UIKitOptions (com.netease.nim.uikit.api): the kit's options: the
 * folder of its files (pictures, temp files) and whether chats handle read receipts.
 */
package com.netease.nim.uikit.api;

public class UIKitOptions {
    public String appCacheDir;
    public boolean shouldHandleReceipt = true;
}
