/*
 * Converts a raw response body into T; null means failure.
 */
package com.galvavia.http.callback3;

public interface ResponseParser<T> {
    T parse(String response);
}
