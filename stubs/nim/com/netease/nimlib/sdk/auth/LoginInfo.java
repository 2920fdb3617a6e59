/*
 * Stand-in for NetEase NIM's LoginInfo (com.netease.nimlib.sdk.auth): an IM account and the token
 * the company's server handed out for it.
 */
package com.netease.nimlib.sdk.auth;

import java.io.Serializable;

public class LoginInfo implements Serializable {
    private final String account;
    private final String token;

    public LoginInfo(String account, String token) {
        this.account = account;
        this.token = token;
    }

    public String getAccount() {
        return account;
    }

    public String getToken() {
        return token;
    }

    @Override
    public String toString() {
        return "LoginInfo{account=" + account + "}";
    }
}
