/*
 * Stand-in for NetEase NIM's UserInfo (com.netease.nimlib.sdk.uinfo.model): an IM account's name
 * and avatar.
 */
package com.netease.nimlib.sdk.uinfo.model;

public interface UserInfo {
    String getAccount();

    String getName();

    String getAvatar();
}
