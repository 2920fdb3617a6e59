/*
 * Stand-in for Tencent XG push (com.tencent.android.tpush), a host service that is not rebuilt:
 * how an account operation reports back.
 */
package com.tencent.android.tpush;

public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
