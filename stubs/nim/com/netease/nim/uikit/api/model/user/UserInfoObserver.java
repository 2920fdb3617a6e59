/*
 * Stand-in for NetEase NIM UIKit's UserInfoObserver (com.netease.nim.uikit.api.model.user): a listener of accounts whose user info changed.
 */
package com.netease.nim.uikit.api.model.user;

import java.util.List;

public interface UserInfoObserver {
    void onUserInfoChanged(List<String> accounts);
}
