/*
 * Stand-in for NetEase NIM's Observer (com.netease.nimlib.sdk): a listener of the SDK's events.
 */
package com.netease.nimlib.sdk;

import java.io.Serializable;

public interface Observer<T> extends Serializable {
    void onEvent(T event);
}
