/*
 * Collects form fields, headers and upload files for HttpClient. Each map starts as null, and
 * params is created on the first accepted put, so getParams, getHeaders and getFiles can return
 * null. hasParams and hasFiles give null-safe checks.
 */
package com.galvavia.http.request;

import android.text.TextUtils;

import java.net.CookieHandler;
import java.util.HashMap;
import java.util.Map;

public class RequestParams {
    private Map<String, String> params = null;
    private Map<String, String> headers = null;
    private Map<String, RequestFile> files = null;
    private CookieHandler cookieHandler = null;

    public RequestParams() {
        params = null;
        headers = null;
        files = null;
    }

    /**
     * An empty name is ignored, a null value removes the key, and a repeated name replaces the
     * earlier value.
     */
    public RequestParams put(String name, String value) {
        if (TextUtils.isEmpty(name)) {
            return this;
        }
        if (params == null) {
            params = new HashMap<String, String>();
        }
        if (value == null) {
            params.remove(name);
        } else {
            params.put(name, value);
        }
        return this;
    }

    /**
     * Numbers are stored as decimal text, so 42 is kept as "42".
     */
    public RequestParams put(String name, int value) {
        return put(name, value + "");
    }

    public RequestParams put(String name, long value) {
        return put(name, value + "");
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, RequestFile> getFiles() {
        return files;
    }


    public Map<String, String> getHeaders() {
        return headers;
    }

    public boolean hasParams() {
        return params != null && !params.isEmpty();
    }

    public boolean hasFiles() {
        return files != null && !files.isEmpty();
    }

    @Override
    public String toString() {
        // Goes through getParams, so a subclass override runs here; for CommonParams, printing
        // stamps the timestamp and hash.
        return "RequestParams{" +
                "params=" + getParams() +
                ", headers=" + headers +
                ", files=" + files +
                '}';
    }
}
