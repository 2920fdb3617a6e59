/*
 * Stand-in for NetEase NIM's InvocationFuture (com.netease.nimlib.sdk): the answer of a service
 * call. The stand-in's calls complete at once, so a callback set on the future is called straight
 * away with the outcome.
 */
package com.netease.nimlib.sdk;

public final class InvocationFuture<T> {
    private final boolean succeeded;
    private final T result;
    private final int failureCode;

    private InvocationFuture(boolean succeeded, T result, int failureCode) {
        this.succeeded = succeeded;
        this.result = result;
        this.failureCode = failureCode;
    }

    public static <T> InvocationFuture<T> succeeded(T result) {
        return new InvocationFuture<>(true, result, 0);
    }

    public static <T> InvocationFuture<T> failed(int code) {
        return new InvocationFuture<>(false, null, code);
    }

    /**
     * This stub never calls onException, which NIM calls when a request throws.
     */
    public void setCallback(RequestCallback<T> callback) {
        if (callback == null) {
            return;
        }
        if (succeeded) {
            callback.onSuccess(result);
        } else {
            callback.onFailed(failureCode);
        }
    }
}
