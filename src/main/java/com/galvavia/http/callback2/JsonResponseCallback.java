/*
 * Reads the whole response body as text and returns it as a JSONObject. A null or empty body
 * yields an empty object, and malformed text throws JSONException to the caller.
 */
package com.galvavia.http.callback2;

import android.text.TextUtils;

import okhttp3.Response;

import org.json.JSONObject;

/**
 * 数据格式为json数据
 */
public abstract class JsonResponseCallback extends ResponseCallback{
    @Override
    public Object parseResponse(Response response) throws Exception {
        return parseJsonObject(response);
    }

    public JSONObject parseJsonObject(Response response) throws Exception {
        JSONObject result = null;
        String data = response.body().string();
        if (!TextUtils.isEmpty(data)) {
            result = new JSONObject(data);
        }else{
            result = new JSONObject();
        }
        return result;
    }
}
