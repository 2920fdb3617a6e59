/*
 * Part of the stand-in for NetEase NIM (com.netease.nimlib.sdk.auth): the sign-in service, which is
 * not rebuilt. It accepts an account with a non-empty token, as handed out by the company's server,
 * and keeps the accounts signed in on this device; the last one signed in is the current one.
 */
package com.netease.nimlib.sdk.auth;

import android.text.TextUtils;

import java.util.LinkedHashSet;
import java.util.Set;

public final class SignedInAccounts {
    /** The code a refused sign-in reports: no account or no token. */
    public static final int CODE_BAD_CREDENTIALS = 302;

    private static final Set<String> accounts = new LinkedHashSet<>();
    private static String current;

    private SignedInAccounts() {
    }

    /** Signs the account in and makes it the current one; false when account or token is empty. */
    public static synchronized boolean signIn(LoginInfo info) {
        if (info == null || TextUtils.isEmpty(info.getAccount()) || TextUtils.isEmpty(info.getToken())) {
            return false;
        }
        accounts.add(info.getAccount());
        current = info.getAccount();
        return true;
    }

    /** Signs every account out. */
    public static synchronized void signOutAll() {
        accounts.clear();
        current = null;
    }

    public static synchronized boolean isSignedIn(String account) {
        return account != null && accounts.contains(account);
    }

    public static synchronized String current() {
        return current;
    }

    /** Makes an account current without a sign-in (the app sets the saved account at start). */
    public static synchronized void setCurrent(String account) {
        current = account;
    }
}
