/*
 * Read-only pair of strings, as implemented by BasicNameValuePair.
 */
package com.galvavia.http.util;

public interface NameValue {

	/**
	 * Name-Value的名
	 */
    String getName();

    /**
     * Name-Value的值。目前没有对怎样对其编码或转义做出任何声明。
     */
    String getValue();
}
