package com.galvavia.autotel.nim.event

import com.netease.nimlib.sdk.auth.SignedInAccounts

/**
 * The online state of IM accounts: an account signed in to IM on this device is online; any other
 * (a WeChat visitor) is offline, so what is sent to it is also forwarded through the company's server.
 */
object OnlineStateHelper {

    fun getOnlineState(account: String?): OnlineState? {
        // A null or empty account has no state. The provider then shows it as offline.
        if (account.isNullOrEmpty()) {
            return null
        }
        val code = if (SignedInAccounts.isSignedIn(account)) OnlineStateCode.Online else OnlineStateCode.Offline
        return OnlineState(code)
    }
}
