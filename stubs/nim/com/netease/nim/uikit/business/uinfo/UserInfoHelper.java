/*
 * Stand-in for NetEase NIM UIKit's UserInfoHelper (com.netease.nim.uikit.business.uinfo): the title
 * of a session: the peer's name from the user-info provider, else the account.
 */
package com.netease.nim.uikit.business.uinfo;

import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.uinfo.model.UserInfo;

public final class UserInfoHelper {
    private UserInfoHelper() {
    }

    public static String getUserTitleName(String account, SessionTypeEnum sessionType) {
        // The sessionType is ignored here, while the UIKit gives a team's name for a team session.
        if (account != null && account.equals(NimUIKit.getAccount())) {
            return "我的电脑";
        }
        UserInfo info = NimUIKit.getUserInfoProvider().getUserInfo(account);
        return info != null && info.getName() != null && !info.getName().isEmpty() ? info.getName() : account;
    }
}
