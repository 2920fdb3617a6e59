/*
 * Listener for the end of a request and for errors with code and message.
 */
package com.galvavia.http.callback;

public interface RequestListener {

    void onFinish();

    void onError(int code, String message);

}
