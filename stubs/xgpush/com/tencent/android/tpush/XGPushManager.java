/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), a host service that is not rebuilt:
 * there is no push server here, so binding an account always reports a failure.
 */
package com.tencent.android.tpush;

import android.content.Context;

public final class XGPushManager {
    public static final int NO_PUSH_SERVICE = -1;

    private XGPushManager() {
    }

    public static void bindAccount(Context context, String account, XGIOperateCallback callback) {
        if (callback != null) callback.onFail(null, NO_PUSH_SERVICE, "no push service");
    }

    /**
     * Does nothing; XG unbinds the account.
     */
    public static void delAccount(Context context, String account) {
    }
}
