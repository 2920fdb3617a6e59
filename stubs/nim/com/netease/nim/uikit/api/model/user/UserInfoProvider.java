/*
 * Stand-in for NetEase NIM UIKit's UserInfoProvider (com.netease.nim.uikit.api.model.user): where the kit finds an account's name and avatar.
 */
package com.netease.nim.uikit.api.model.user;

import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public interface UserInfoProvider {
    UserInfo getUserInfo(String account);
}
