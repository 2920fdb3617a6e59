/*
 * Stand-in for NetEase NIM UIKit's OnlineStateChangeObserver (com.netease.nim.uikit.api.model.main): a listener of accounts whose online state changed.
 */
package com.netease.nim.uikit.api.model.main;

import java.util.Set;

public interface OnlineStateChangeObserver {
    void onlineStateChange(Set<String> accounts);
}
