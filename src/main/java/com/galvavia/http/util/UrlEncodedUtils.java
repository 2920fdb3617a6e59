package com.galvavia.http.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Name-value pairs as an application/x-www-form-urlencoded string.
 */
public class UrlEncodedUtils {

    /**
     * Pairs are joined with "&" in list order, each as name=value with both encoded in the
     * charset; a null value gives the bare name.
     */
    public static String format(List<? extends NameValue> pairs, String charset) {
        StringBuilder result = new StringBuilder();
        try {
            for (NameValue pair : pairs) {
                // An ampersand goes before every pair but the first, so an empty list gives an
                // empty string.
                if (result.length() > 0) {
                    result.append('&');
                }
                result.append(URLEncoder.encode(pair.getName(), charset));
                if (pair.getValue() != null) {
                    result.append('=').append(URLEncoder.encode(pair.getValue(), charset));
                }
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name is a caller error, so it is rethrown unchecked with the name
            // as message.
            throw new IllegalArgumentException(charset, e);
        }
        return result.toString();
    }
}
