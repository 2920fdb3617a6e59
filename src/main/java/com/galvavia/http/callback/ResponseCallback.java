/*
 * Receives parsed data on success or an error code and message.
 */
package com.galvavia.http.callback;

public interface ResponseCallback<T> {

    void onSuccess(T data);

    void onError(int code, String message);

}
