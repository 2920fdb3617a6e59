/*
 * Stand-in for NetEase NIM UIKit's OnlineStateContentProvider (com.netease.nim.uikit.api.model.main): the text shown for an account's online state (short in lists, long under a chat's title).
 */
package com.netease.nim.uikit.api.model.main;

public interface OnlineStateContentProvider {
    String getSimpleDisplay(String account);

    String getDetailDisplay(String account);
}
